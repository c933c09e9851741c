/*
 * Closes the scene rule dialog from its confirm button and clears the adapter's ruleDialog field
 * when that field still refers to this dialog.
 */
package app.gamescene;

import android.content.DialogInterface;

/**
 * 
 * 游戏场景点击规则对话框的确定按钮，对话框销毁
 *
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {
	public final GameSceneAdapter adapter;
	
	
	public DismissDialogListener(GameSceneAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (adapter.ruleDialog == dialog) adapter.ruleDialog = null;
	}

}
