/*
 * Record for one stop of a station timetable: names, type and direction bytes, a flag word, route
 * position data, selection and sort state, and drawing arrays for the up and down sides. The flag
 * word is read and set through bit-test helpers. The constructor gives empty names, index -1, the
 * largest sort key, line height 60 and null drawing arrays. copy and clone carry the scalar fields
 * only, while release clears the GridPosition entries held in the row and stop arrays and drops
 * the references.
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("rawtypes")
public class TrainTimeData {

    /**
     * 各種フラグ
     */
    public int flags;
    /**
     * 列車名
     */
    public String name;
    /**
     * 駅名
     */
    public String stationName;
    /**
     * 列車種別
     */
    public byte trainType;
    /**
     * 方向
     */
    public byte bound;
    /**
     * 終着駅フラグ
     */
    public boolean isLast;
    /**
     * Position along the route, the running total of the average intervals
     */
    public int position;
    /**
     * Sum of the running times from the previous stop
     */
    public int intervalSum;
    /**
     * Number of running times in intervalSum
     */
    public int intervalCount;
    /**
     * 選択されているかどうかを示す
     */
    public boolean isSelected;
    /**
     * インデックス番号
     */
    public int index;
    /**
     * ソート用数値
     */
    public int sortKey;
    /**
     * 有効開始行インデックス
     */
    public short startIndex;
    /**
     * 有効終了行インデックス
     */
    public short endIndex;
    /**
     * Distance to the next stop's position
     */
    public int gapToNext;
    /**
     * Distance from the previous stop's position
     */
    public int gapFromPrevious;
    /**
     * 行間
     */
    public int lineHeight;
    /**
     * 描画用ポイント
     */
    public int[][][] upPoints;
    public int[][][] downPoints;
    /**
     * 行配列
     */
    @SuppressWarnings("rawtypes")
    public ArrayList[] upRows;
    public ArrayList[] downRows;
    /**
     * 停車線配列
     */
    public ArrayList[] stopItems;

    /**
     * コンストラクタ
     */
    public TrainTimeData() {
        flags = 0;
        name = "";
        stationName = "";
        trainType = 0;
        bound = 0;
        isLast = false;
        position = 0;
        intervalSum = 0;
        intervalCount = 0;
        isSelected = false;
        index = -1;
        // Integer.MAX_VALUE is the largest int, so a fresh record compares above any key that has
        // been assigned.
        sortKey = Integer.MAX_VALUE;
        lineHeight = 60;
        // Leaves all four drawing arrays null on a new record; stopItems starts null as its field
        // default.
        resetArrays();
    }

    /**
     * リソースリーク回避メソッド
     */
    public void release() {
        // The loop runs over upPoints.length for all four point and row arrays, so each non-null
        // one must be at least that long; an index error falls into the catch and ends the release
        // early.
        try {
            if (upPoints != null) {
                for (int i = 0; i < upPoints.length; i++) {
                    if (upPoints != null)
                        upPoints[i] = null;
                    if (downPoints != null)
                        downPoints[i] = null;
                    if (upRows != null) {
                        if (upRows[i] != null) {
                            // Each GridPosition is cleared before its row is dropped.
                            for (Iterator j = upRows[i].iterator(); j.hasNext();) {
                                GridPosition p = (GridPosition) j.next();
                                p.clear();
                            }
                        }
                        upRows[i] = null;
                    }
                    if (downRows != null) {
                        if (downRows[i] != null) {
                            for (Iterator j = downRows[i].iterator(); j.hasNext();) {
                                GridPosition p = (GridPosition) j.next();
                                p.clear();
                            }
                        }
                        downRows[i] = null;
                    }
                }
            }
            if (stopItems != null) {
                for (int i = 0; i < stopItems.length; i++) {
                    // Each stopItems entry must be a list; a null entry throws, and the catch then
                    // skips the later entries and the name reset.
                    for (Iterator j = stopItems[i].iterator(); j.hasNext();) {
                        GridPosition p = (GridPosition) j.next();
                        p.clear();
                    }
                    stopItems[i] = null;
                }
                stopItems = null;
            }
            name = null;
            stationName = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 内部オブジェクトのコピーを生成するメソッド。
     * 計算用の中間データは含めない
     *
     * @return Copied object
     */
    public TrainTimeData copy() {
        // Starts from a new record, so startIndex, endIndex, the gap fields and the arrays keep
        // constructor defaults and lineHeight returns to 60; the name strings are shared.
        TrainTimeData data = new TrainTimeData();
        data.flags = flags;
        data.name = name;
        data.stationName = stationName;
        data.trainType = trainType;
        data.bound = bound;
        data.isLast = isLast;
        data.position = position;
        data.intervalSum = intervalSum;
        data.intervalCount = intervalCount;
        data.isSelected = isSelected;
        data.index = index;
        data.sortKey = sortKey;
        data.isSelected = isSelected;
        return data;
    }

    /**
     * 中間データ配列を破棄する
     */
    public void resetArrays() {
        downPoints = null;
        downRows = null;
        upPoints = null;
        upRows = null;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // Returns copy() rather than calling Object.clone, so no Cloneable check applies and the
        // result is the same partial copy.
        return copy();
    }

    /**
     * フラグ4判定
     */
    public boolean showsOutboundArrival() {
        // Each test compares against its full mask, which for a single-bit mask equals a nonzero
        // test; flags 0x000C make this and showsInboundArrival both true.
        return (flags & 0x0004) == 0x0004;
    }

    /**
     * フラグ8判定
     */
    public boolean showsInboundArrival() {
        return (flags & 0x0008) == 0x0008;
    }

    /**
     * フラグ2判定
     */
    public boolean showsBothTimes() {
        return (flags & 0x0002) == 0x0002;
    }

    /**
     * フラグ80判定
     */
    public boolean isFlag80() {
        return (flags & 0x0080) == 0x0080;
    }

    /**
     * フラグ80設定
     */
    public void setFlag80() {
        // The setters only OR bits in; nothing here clears a flag once set.
        flags |= 0x0080;
    }

    /**
     * フラグ100判定
     */
    public boolean isFlag100() {
        return (flags & 0x0100) == 0x0100;
    }

    /**
     * フラグ100設定
     */
    public void setFlag100() {
        flags |= 0x0100;
    }

    /**
     * フラグ20判定
     */
    public boolean isFlag20() {
        return (flags & 0x0020) == 0x0020;
    }

    /**
     * フラグ20設定
     */
    public void setFlag20() {
        flags |= 0x0020;
    }

    /**
     * フラグ40判定
     */
    public boolean isFlag40() {
        return (flags & 0x0040) == 0x0040;
    }

    /**
     * フラグ40設定
     */
    public void setFlag40() {
        flags |= 0x0040;
    }

    /**
     * フラグ200判定
     */
    public boolean isFlag200() {
        return (flags & 0x0200) == 0x0200;
    }

    /**
     * フラグ200設定
     */
    public void setFlag200() {
        flags |= 0x0200;
    }

    /**
     * フラグマスク判定
     *
     * @return フラグマスク計算値が0以外の場合true
     */
    public boolean hasAnyFlagMask() {
        // The mask covers 0x0001 and 0x0020 through 0x0200; flags 0x0200 give true here while
        // hasNoFlagMask is also true, because its mask stops at 0x0100.
        return (flags & 0x03e1) != 0;
    }

    /**
     * フラグマスク0判定
     *
     * @return フラグマスク計算値が0の場合true
     */
    public boolean hasNoFlagMask() {
        return (flags & 0x01e0) == 0;
    }

    /**
     * フラグマスク値取得
     */
    public int flagMaskValue() {
        // The value is not shifted: flags 0x00A4 give 0x00A0.
        return flags & 0x01e0;
    }

    /**
     * フラグ400判定
     */
    public boolean isFlag400() {
        return (flags & 0x0400) == 0x0400;
    }

    /**
     * フラグ800判定
     */
    public boolean isFlag800() {
        return (flags & 0x0800) == 0x0800;
    }
}
