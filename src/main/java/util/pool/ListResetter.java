/*
 * Empties each list with clear() before the pool stores it again.
 */
package util.pool;

import java.util.List;

public class ListResetter<T> implements FactoryPools.Resetter<List<T>> {
	@Override
	public void reset(List<T> object) {
		object.clear();
	}
}
