/*
 * Holds one toy car's record, its @Expose fields coming in as received, and derives the text,
 * colours, icons and button visibility shown for it. calculateShow reads the raw fields and fills
 * the derived ones. It shortens vin, reads the telemetry pairs in addition, rates the battery and
 * builds the detail rows. The other getters only return what is stored, so derived values mean
 * nothing until calculateShow has run. mergeCar copies another bean's raw and derived values into
 * this instance, keeping this bean's detail list object and its myLocked flag; both beans need a
 * detail list first.
 */
package com.garvirex.epgamer.bean;

import android.text.TextUtils;
import android.view.View;

import com.garvirex.epgamer.bean.request.BaseReqBean;
import com.garvirex.epgamer.qx.R;
import com.google.gson.annotations.Expose;

import app.util.NetUtils;

import java.util.ArrayList;

public class ToyCarBean extends BaseReqBean {

    public final String TAG = ToyCarBean.class.getSimpleName();
    // 无
    public static final int CAR_TYPE_NONE = 0;
    // 竞速车
    public static final int CAR_TYPE_RACE = 1;
    // 短卡车
    public static final int CAR_TYPE_TRUCK = 2;
    // 越野车
    public static final int CAR_TYPE_OFFROAD = 3;
    // 攀爬车
    public static final int CAR_TYPE_CLIMB = 4;
    // 大脚车
    public static final int CAR_TYPE_MONSTER = 5;
    //拉力车
    public static final int CAR_TYPE_RALLY = 6;
    //漂移车
    public static final int CAR_TYPE_DRIFT = 7;
    //坦克车
    public static final int CAR_TYPE_TANK = 8;

    @Expose
    public String vin = "";
    @Expose
    public String channelNo = "";
    @Expose
    public String channelState = "";
    @Expose
    public String area = "";
    @Expose
    public String race = "";
    @Expose
    public float[] coordinates = new float[0];
    @Expose
    public String power = "";
    @Expose
    public String addition = "";
    @Expose
    public String nickName = "";
    @Expose
    public int vipLevel = 0;

    @Expose
    public String carImgUrl = "";

    @Expose
    public int camp = 0;

    public String campStr = "";

    public String vipLevelStr = "";
    /**
     * The VIP label stays hidden until vipLevel is at least 1.
     */
    public int vipLevelShow = View.GONE;

    /**
     * -8999 marks a channelState that is not yet read or is not a number; calculateShow stores the
     * parsed state here or keeps -8999.
     */
    public int stateInt = -8999;
    public ArrayList<ToyCarDetailMap> detailInfos;
    public int powerResourceID = R.drawable.battery100;  //电池图标资源ID
    public int foldResourceID = R.drawable.unfold;    //详情状态箭头图标资源ID
    public String carStateStr = "空闲";    //小车当前状态文字
    public int carStateColorID = R.color.state_idle;    //小车当前状态文字颜色ID
    public String powerShowStr = "";
    public int powerShowColorID = R.color.state_idle;
    /**
     * vol, re and enc stay -1 until a matching "key:number" pair in addition parses; vol is in
     * millivolts.
     */
    public int vol = -1;
    public int re = -1;
    public int enc = -1;
    /**
     * Multiplies every battery threshold; it is only replaced by a positive parsed value, so with
     * the default 3 the low-power limit is 3 × 3550 = 10650.
     */
    public int carPowerType = 3;
    public int carType = -1;
    public String carTypeStr = "";
    public int carTypeShow = View.GONE;
    public String carModel = "";
    public int carModelInt = 0;//车型
    public boolean myLocked = false;   //锁定的车
    /**
     * Holds a View visibility constant; the initial 0 equals View.VISIBLE.
     */
    public int showStartBtn = 0;
    public int showTrySeeBtn = 0;
    public String originalVin = "";
    public String subVin = "";


    public void calculateShow() {
        // addition: comma-separated key:value pairs; index 0 vol, 1 re, 2 enc, 3 model, 4 car type, 6 power type
        this.originalVin = this.vin;
        // Ids longer than three characters with no dash are cut to their last three, e.g.
        // "ABC12345" becomes "345"; ids with a dash are kept whole.
        if (!TextUtils.isEmpty(this.vin) && this.vin.length() > 3 && !vin.contains("-")) {
            int len = vin.length();
            vin = vin.substring(len - 3, len);
        }
        this.subVin = this.vin;
        // Without a comma the whole string is skipped, so a single pair is never read and vol, re,
        // enc, type and model keep their earlier values.
        if (!TextUtils.isEmpty(addition) && addition.contains(",")) {
            String[] parts = addition.split(",");
            int len = parts.length;
            // Missing positions become "", so a short list is fine; position 5 is never read.
            String volStr = len > 0 ? parts[0] : "";
            String rotateStr = len > 1 ? parts[1] : "";
            String encoderStr = len > 2 ? parts[2] : "";
            String modelStr = len > 3 ? parts[3] : "";
            String typeStr = len > 4 ? parts[4] : "";
            String powerTypeStr = len > 6 ? parts[6] : "";
            // Only the text after the first colon is used, so "vol:11500" gives 11500; if it is
            // not a number, the old value stays.
            if (!TextUtils.isEmpty(volStr) && volStr.contains(":")) {
                parts = volStr.split(":");
                if (parts.length > 1) {
                    volStr = parts[1];
                    try {
                        this.vol = Integer.parseInt(volStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(rotateStr) && rotateStr.contains(":")) {
                parts = rotateStr.split(":");
                if (parts.length > 1) {
                    rotateStr = parts[1];
                    try {
                        this.re = Integer.parseInt(rotateStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(encoderStr) && encoderStr.contains(":")) {
                parts = encoderStr.split(":");
                if (parts.length > 1) {
                    encoderStr = parts[1];
                    try {
                        this.enc = Integer.parseInt(encoderStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(typeStr) && typeStr.contains(":")) {
                parts = typeStr.split(":");
                if (parts.length > 1) {
                    typeStr = parts[1];
                    try {
                        this.carType = Integer.parseInt(typeStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A zero or negative power type is ignored so the battery thresholds never scale to
            // zero.
            if (!TextUtils.isEmpty(powerTypeStr) && powerTypeStr.contains(":")) {
                parts = powerTypeStr.split(":");
                if (parts.length > 1) {
                    powerTypeStr = parts[1];
                    try {
                        int type = Integer.parseInt(powerTypeStr);
                        if (type > 0) {
                            this.carPowerType = type;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The model stays as text; only the two names below map to a number, and any other
            // name leaves carModelInt unchanged.
            if (!TextUtils.isEmpty(modelStr) && modelStr.contains(":")) {
                parts = modelStr.split(":");
                if (parts.length > 1) {
                    carModel = parts[1];
                }
            }
            if (!TextUtils.isEmpty(carModel)) {
                if (carModel.equalsIgnoreCase("MTS_T3")) {
                    this.carModelInt = 1;
                } else if (carModel.equalsIgnoreCase("ARRMA_SENTON")) {
                    this.carModelInt = 2;
                }
            }
        }
        // -1 (no type received) is labelled as a climbing car, while 0 and any value not listed
        // get the generic label.
        String typeName;
        switch (carType) {
            case CAR_TYPE_NONE:
            default:
                typeName = "车辆";
                break;
            case -1:
            case CAR_TYPE_CLIMB:
                typeName = "攀爬车";
                break;
            case CAR_TYPE_MONSTER:
                typeName = "大脚车";
                break;
            case CAR_TYPE_OFFROAD:
                typeName = "越野车";
                break;
            case CAR_TYPE_RACE:
                typeName = "竞速车";
                break;
            case CAR_TYPE_RALLY:
                typeName = "拉力车";
                break;
            case CAR_TYPE_TANK:
                typeName = "坦克车";
                break;
            case CAR_TYPE_TRUCK:
                typeName = "短卡车";
                break;
            case CAR_TYPE_DRIFT:
                typeName = "漂移车";
                break;
        }
        // vin becomes the display form, e.g. type 4 with id "345" gives "攀爬车 345"; originalVin and
        // subVin keep the bare ids.
        this.vin = typeName + " " + vin;
        String powerLevel;
        // Thresholds scale with carPowerType. With 3, the full icon shows above 11700, 80% at
        // 11400 or more, 60% at 11100 or more, 40% at 10500 or more, and 20% below that. A vol of
        // 0 or less gives "未知" and leaves the icon as it was.
        if (vol > 0 && carPowerType > 0) {
            if (vol > (carPowerType * 3900)) {
                powerLevel = "充足";
                setPowerResourceID(R.drawable.battery100);
                powerShowColorID = R.color.color_black;
            } else {
                if (vol >= (carPowerType * 3800)) {
                    setPowerResourceID(R.drawable.battery80);
                    powerLevel = "充足";
                    powerShowColorID = R.color.color_black;
                } else {
                    if (vol >= (carPowerType * 3700)) {
                        setPowerResourceID(R.drawable.battery60);
                        powerLevel = "中等";
                        powerShowColorID = R.color.color_black;
                    } else if (vol >= (carPowerType * 3500)) {
                        setPowerResourceID(R.drawable.battery40);
                        powerLevel = "偏低";
                        powerShowColorID = R.color.color_vip_bg;
                    } else {
                        setPowerResourceID(R.drawable.battery20);
                        powerLevel = "不足";
                        powerShowColorID = R.color.state_taken;
                    }
                }
            }
        } else {
            powerLevel = "未知";
            powerShowColorID = R.color.color_black;
        }
        this.powerShowStr = powerLevel;
        // A channelState that does not parse keeps -8999, which is not 0 and so shows as occupied.
        int carState = -8999;
        try {
            carState = Integer.parseInt(channelState);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String carStateStr;
        if (carState == 0) {
            carStateStr = "空闲";
            setCarStateColorID(R.color.state_idle);
        } else {
            carStateStr = "占用";
            setCarStateColorID(R.color.state_taken);
        }
        setCarStateStr(carStateStr);
        setStateInt(carState);
        // "mV" is added only to a positive reading; an unknown voltage shows as its raw number,
        // e.g. "-1".
        String voltageStr;
        if (vol > 0) {
            voltageStr = vol + "mV";
        } else {
            voltageStr = vol + "";
        }
        // A new list is built each call. The nickname row comes first only when a nickname is set,
        // then voltage, area and race. Tanks add a camp row at the end.
        detailInfos = new ArrayList<>();
        ToyCarDetailMap voltageDetail = new ToyCarDetailMap("电池电压", voltageStr);
        ToyCarDetailMap areaDetail = new ToyCarDetailMap("场地", area);
        ToyCarDetailMap raceDetail = new ToyCarDetailMap("比赛类型", race);
        if (!TextUtils.isEmpty(nickName)) {
            ToyCarDetailMap nickNameDetail = new ToyCarDetailMap("当前玩家", nickName);
            detailInfos.add(nickNameDetail);
        }
        detailInfos.add(voltageDetail);
        detailInfos.add(areaDetail);
        detailInfos.add(raceDetail);
        if (carType == CAR_TYPE_TANK) {
            String campLabel = NetUtils.getCampLabel(camp);
            this.campStr = campLabel;
            ToyCarDetailMap campMap = new ToyCarDetailMap("阵营", campLabel);
            detailInfos.add(campMap);
        }
        setDetailInfos(detailInfos);
        // Below level 1 the label and visibility keep whatever they held before.
        if (vipLevel >= 1) {
            vipLevelShow = View.VISIBLE;
            vipLevelStr = "VIP" + vipLevel;
        }
        // An idle car clears the lock and shows start. An occupied car that is not myLocked shows
        // the try/see button and returns early. An occupied car that is myLocked falls through to
        // show start.
        if (this.stateInt == 0) {
            myLocked = false;
        } else if (!this.myLocked) {
            this.showStartBtn = View.GONE;
            this.showTrySeeBtn = View.VISIBLE;
            return;
        }
        this.showStartBtn = View.VISIBLE;
        this.showTrySeeBtn = View.GONE;
    }

    public String getCampStr() {
        return campStr;
    }

    public int getCamp() {
        return camp;
    }

    public String getCarImgUrl() {
        return carImgUrl;
    }

    public String getVipLevelStr() {
        return vipLevelStr;
    }

    public int getVipLevelShow() {
        return vipLevelShow;
    }

    public String getOriginalVin() {
        return originalVin;
    }

    public String getSubVin() {
        return subVin;
    }

    public boolean isMyLocked() {
        return myLocked;
    }

    public void setMyLocked(boolean myLocked) {
        this.myLocked = myLocked;
    }

    private void setDetailInfos(ArrayList<ToyCarDetailMap> detailInfos) {
        this.detailInfos = detailInfos;
    }

    public ArrayList<ToyCarDetailMap> getDetailInfos() {
        return detailInfos;
    }

    public String getChannelState() {
        return channelState;
    }

    public void setChannelState(String channelState) {
        this.channelState = channelState;
    }

    public String getVin() {
        return vin;
    }

    public int getShowStartBtn() {
        return showStartBtn;
    }

    public int getShowTrySeeBtn() {
        return showTrySeeBtn;
    }

    /**
     * After calculateShow this is the prefixed display text, not the id as received;
     * getOriginalVin returns that.
     */
    public String getCarID() {
        return this.vin;
    }

    public void setCarID(String vin) {
        this.vin = vin;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public float[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(float[] coordinates) {
        this.coordinates = coordinates;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

    public String getNickName() {
        return nickName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setVipLevelShow(int vipLevelShow) {
        this.vipLevelShow = vipLevelShow;
    }

    public int getStateInt() {
        return stateInt;
    }

    public void setStateInt(int stateInt) {
        this.stateInt = stateInt;
    }

    public int getPowerResourceID() {
        return powerResourceID;
    }

    private void setPowerResourceID(int powerResourceID) {
        this.powerResourceID = powerResourceID;
    }

    public int getFoldResourceID() {
        return foldResourceID;
    }

    public void setFoldResourceID(int foldResourceID) {
        this.foldResourceID = foldResourceID;
    }

    public String getCarStateStr() {
        return carStateStr;
    }

    private void setCarStateStr(String carStateStr) {
        this.carStateStr = carStateStr;
    }

    public int getCarStateColorID() {
        return carStateColorID;
    }

    private void setCarStateColorID(int carStateColorID) {
        this.carStateColorID = carStateColorID;
    }

    public String getPowerShowStr() {
        return powerShowStr;
    }

    public int getPowerShowColorID() {
        return powerShowColorID;
    }

    /**
     * True only strictly above the out-of-power limit and at or below the low limit; with power
     * type 3 that is 10350 < vol ≤ 10650.
     */
    public boolean isLowPower() {
        return getVol() > getOutOfPowerVolt() && getVol() <= getLowPowerVolt();
    }

    public int getLowPowerVolt() {
        return carPowerType * 3550;
    }

    /**
     * The vol > 0 check keeps the unknown value -1 from counting as empty; with power type 3, any
     * reading from 1 to 10350 counts.
     */
    public boolean isOutOfPower() {
        return getVol() > 0 && getVol() <= getOutOfPowerVolt();
    }

    public int getOutOfPowerVolt() {
        return carPowerType * 3450;
    }

    public int getVol() {
        return vol;
    }

    public int getRe() {
        return re;
    }

    public int getEnc() {
        return enc;
    }

    public int getCarPowerType() {
        return carPowerType;
    }

    public int getCarType() {
        return carType;
    }

    public int getCarTypeShow() {
        return carTypeShow;
    }

    public String getCarTypeStr() {
        return carTypeStr;
    }

    public String getCarModel() {
        return carModel;
    }

    public int getCarModelInt() {
        return carModelInt;
    }

    /**
     * Copies already derived values, including the prefixed vin, so newCar should have run
     * calculateShow. myLocked is not copied: the buttons are recomputed from the merged state and
     * this bean's own lock.
     */
    public void mergeCar(ToyCarBean newCar) {
        this.vin = newCar.getVin();
        this.channelNo = newCar.getChannelNo();
        this.channelState = newCar.getChannelState();
        this.area = newCar.getArea();
        this.race = newCar.getRace();
        this.coordinates = newCar.getCoordinates();
        this.power = newCar.getPower();
        this.addition = newCar.getAddition();
        this.nickName = newCar.getNickName();
        this.stateInt = newCar.getStateInt();
        // The existing list object is refilled rather than replaced, so any holder of it sees the
        // new rows. Both this list and newCar's must be non-null: clear on null and addAll(null)
        // throw NullPointerException.
        this.detailInfos.clear();
        this.detailInfos.addAll(newCar.getDetailInfos());
        this.powerResourceID = newCar.getPowerResourceID();
        this.foldResourceID = newCar.getFoldResourceID();
        this.carStateStr = newCar.getCarStateStr();
        this.carStateColorID = newCar.getCarStateColorID();
        this.vol = newCar.getVol();
        this.re = newCar.getRe();
        this.enc = newCar.getEnc();
        this.vipLevel = newCar.getVipLevel();
        this.vipLevelStr = newCar.getVipLevelStr();
        this.vipLevelShow = newCar.getVipLevelShow();
        this.carType = newCar.getCarType();
        this.carTypeStr = newCar.getCarTypeStr();
        this.carTypeShow = newCar.getCarTypeShow();
        this.carModel = newCar.getCarModel();
        this.carModelInt = newCar.getCarModelInt();
        this.carPowerType = newCar.getCarPowerType();
        this.powerShowStr = newCar.getPowerShowStr();
        this.powerShowColorID = newCar.getPowerShowColorID();
        // Same rule as the end of calculateShow: idle clears the lock and shows start, an occupied
        // car that is not locked shows try/see, and a locked one shows start.
        if (this.stateInt == 0) {
            this.myLocked = false;
            this.showStartBtn = View.VISIBLE;
            this.showTrySeeBtn = View.GONE;
        } else if (!this.myLocked) {
            this.showStartBtn = View.GONE;
            this.showTrySeeBtn = View.VISIBLE;
        } else {
            this.showStartBtn = View.VISIBLE;
            this.showTrySeeBtn = View.GONE;
        }
        this.originalVin = newCar.getOriginalVin();
        this.carImgUrl = newCar.getCarImgUrl();
        this.subVin = newCar.getSubVin();
        this.camp = newCar.getCamp();
        this.campStr = newCar.getCampStr();
    }
}
