/*
 * Holds one stop of a train: a type, a flag word, and arrival and departure times kept as seconds
 * counted from 00:00, with -1 meaning unset. The set methods convert from hhmmss integers, mark
 * the time present and clear its estimated bit. The infer methods fill only unset times and do the
 * reverse. The format methods turn this into display text, falling back to placeholder strings on
 * TimeTableView chosen by type.
 */
package info.oblatia.tetsutomodiaviewer;

/**
 * 時刻表の停車時刻の情報を持ったクラス
 */
public class StopTime
{
    /**
     * 停車時刻の種類(0〜3)
     */
    public int type;
    /**
     * 停車時刻のフラグ
     * <dl>
     * <dt>ビット0:着時刻あり</dt>
     * <dt>ビット1:発時刻あり</dt>
     * <dt>ビット2:着時刻推定</dt>
     * <dt>ビット3:発時刻推定</dt>
     * </dl>
     */
    public int flags;
    /**
     * 着時刻(秒単位)
     */
    public int arrival;
    /**
     * 発時刻(秒単位)
     */
    public int departure;
    /**
     * 列車の停車順序
     */
    private int order;
    public StopTime(){
        reset();
    }

    /**
     * -1 is the unset marker that the infer methods test for.
     */
    private void reset()
    {
        type=0;
        flags=0;
        arrival=-1;
        departure=-1;
        order=0;
    }

    /**
     * True only when both mode bits 0x800 and 0x1000 are set, as setModeBoth does.
     */
    public boolean isModeBoth(){
        return (flags&0x1800)==0x1800;
    }
    public boolean hasArrivalFlag(){
        return (flags&1)==1;
    }
    public boolean hasDepartureFlag(){
        return (flags&2)==2;
    }
    /**
     * Every field is a primitive, so the copy shares no state with this stop.
     */
    public StopTime copy(){
        StopTime st=new StopTime();
        st.type=type;
        st.flags=flags;
        st.arrival=arrival;
        st.departure=departure;
        st.order=order;
        return st;
    }
    /**
     * 着時刻を表示用の文字列で取得する
     *
     * @param strict<dl>
     *        <dt>true:種類が2でも着時刻があれば表示する</dt>
     *        <dt>false:種類が2の場合は着時刻を表示しない</dt></dl>
     * @param showEstimated <dl>
     *        <dt>true:推定時刻を先頭に"a"を付けて表示する</dt>
     *        <dt>false:推定時刻を表示しない</dt></dl>
     * @return 表示文字列
     */
    public String formatArrival(boolean strict, boolean showEstimated){
        // Branch order matters. A present time wins first (when not strict, only if type is not
        // 2), then an estimated time if requested, then a placeholder by type. For example, a type
        // 2 stop with a present arrival and no estimated bit shows the time when strict but the
        // pass text when not. Times print as hhmm with at least three digits, so 09:05:30 gives
        // "905".
        if(strict){
            if((flags&1)==1){
                return String.format("%03d",getArrivalHhmm()/100);
            }
        }else{
            if((flags&1)==1 && type!=2){
                return String.format("%03d",getArrivalHhmm()/100);
            }
        }
        if(showEstimated && (flags&4)!=0){
            return "a"+String.format("%03d",getArrivalHhmm()/100);
        }else if(type==0){
            return TimeTableView.noneText;
        }else if(type==2){
            return TimeTableView.passText;
        }else if(type==1){
            return TimeTableView.noViaText;
        }else{
            return TimeTableView.errorText;
        }
    }

    /**
     * 着時刻を保存する
     *
     * @param hhmmss 着時刻(hhmmss表記)
     */
    public void setArrivalHhmm(int hhmmss){
        // Converts hhmmss to seconds: 123456 becomes 56 + 12*3600 + 34*60 = 45296.
        int ss=(hhmmss%100)+(((hhmmss/100)/100)*3600+((hhmmss/100)%100)*60);
        arrival=ss;
        flags|=1;
        flags&=~4;
    }

    /**
     * 着時刻を取得する
     *
     * @return 着時刻(hhmmss表記)
     */
    public int getArrivalHhmm(){
        // The inverse of setArrivalHhmm: 45296 seconds gives 12*10000 + 34*100 + 56 = 123456.
        // Hours are not wrapped at 24.
        return ((arrival/60)/60)*10000+((arrival/60)%60)*100+arrival%60;
    }

    /**
     * 発時刻を表示用の文字列で取得する
     *
     * @param strict<dl>
     *        <dt>true:種類が2でも発時刻があれば表示する</dt>
     *        <dt>false:種類が2の場合は発時刻を表示しない</dt></dl>
     * @param showEstimated <dl>
     *        <dt>true:推定時刻を先頭に"a"を付けて表示する</dt>
     *        <dt>false:推定時刻を表示しない</dt></dl>
     * @return 表示文字列
     */
    public String formatDeparture(boolean strict, boolean showEstimated){
        // Same rules as formatArrival, using departure bit 2 for present and 8 for estimated.
        if(strict){
            if((flags&2)==2){
                return String.format("%03d",getDepartureHhmm()/100);
            }
        }else{
            if((flags&2)==2 && type!=2){
                return String.format("%03d",getDepartureHhmm()/100);
            }
        }
        if(showEstimated && (flags&8)!=0){
            return "a"+String.format("%03d",getDepartureHhmm()/100);
        }else if(type==0){
            return TimeTableView.noneText;
        }else if(type==2){
            return TimeTableView.passText;
        }else if(type==1){
            return TimeTableView.noViaText;
        }else{
            return TimeTableView.errorText;
        }
    }

    /**
     * 発時刻を保存する
     *
     * @param hhmmss 発時刻(hhmmss表記)
     */
    public void setDepartureHhmm(int hhmmss){
        // Same conversion as setArrivalHhmm, with the departure present bit set and its estimated
        // bit cleared.
        int ss=(hhmmss%100)+(((hhmmss/100)/100)*3600+((hhmmss/100)%100)*60);
        departure=ss;
        
        flags|=2;
        flags&=~8;
    }

    /**
     * 発時刻を取得する
     *
     * @return 発時刻(hhmmss表記)
     */
    public int getDepartureHhmm(){
        return ((departure/60)/60)*10000+((departure/60)%60)*100+departure%60;
    }

    /**
     * 着時刻を秒単位から設定する
     * @param arr 着時刻(秒単位)
     */
    public void setArrival(int arr){
        arrival=arr;
        flags|=1;
        flags&=~4;
    }
    
    public int getArrival(){
        return arrival;
    }
    
    /**
     * 発時刻を秒単位から設定する
     * @param dep 発時刻(秒単位)
     */
    public void setDeparture(int dep){
        departure=dep;
        flags|=2;
        flags&=~8;
    }
    
    public int getDeparture(){
        return departure;
    }
    
    /**
     * 着時刻を推定データとして設定する
     * @param arr 着時刻(秒単位)
     */
    public void inferArrival(int arr){
        // Fills only an unset arrival, so an existing value, real or already inferred, is kept.
        // The flag swap marks it estimated rather than present, so formatArrival shows it only
        // when showEstimated is true.
        if(arrival==-1){
            arrival=arr;

            flags|=4;
            flags&=~1;
        }
    }

    /**
     * 着時刻を発時刻から推定する
     */
    public void inferArrivalFromDeparture(){
        // Copies the departure as it is: if the departure is also -1, the arrival stays -1 but is
        // flagged estimated.
        if(arrival==-1){
            arrival=departure;
            
            flags|=4;
            flags&=~1;
        }
    }

    /**
     * 発時刻を推定データとして設定する
     * @param dep 発時刻(秒単位)
     */
    public void inferDeparture(int dep){
        // Mirror of inferArrival: fills only an unset departure and flags it as estimated.
        if(departure==-1){
            departure=dep;

            flags|=8;
            flags&=~2;

        }
    }

    /**
     * 発時刻を着時刻から推定する
     */
    public void inferDepartureFromArrival(){
        if(departure==-1){
            departure=arrival;

            flags|=8;
            flags&=~2;
        }
    }

    /**
     * 列車の停車順序を設定する
     * @param order 停車順序
     */
    public void setOrder(int order){
        this.order=order;
    }
    
    /**
     * 列車の停車順序を取得する
     */
    public int getOrder(){
        return order;
    }

    public boolean isTypeOne(){
        return (type==1)?true:false;
    }
    public boolean isTypeZero(){
        return (type==0)?true:false;
    }
    public boolean isTypeZeroOrOne(){
        return (type==0 || type==1)?true:false;
    }
    public boolean isTypeTwo(){
        return (type==2)?true:false;
    }
    public boolean isTypeThree(){
        return (type==3)?true:false;
    }
    /**
     * True for a type 2 stop that carries at least one time, whether set or inferred.
     */
    public boolean isTimedTypeTwo(){
        return (type==2 && (arrival!=-1 || departure!=-1))?true:false;
    }
    
    public void setFlagBit16(){
        flags|=0x10;
    }
    public void markFirstStop(){
        flags|=0x40;
    }
    public void markLastStop(){
        flags|=0x80;
    }
    public boolean isLastStop(){
        return (flags&0x80)==0x80;
    }
    public void setFlagBit256(){
        flags|=0x100;
    }
    public boolean hasFlagBit256(){
        return (flags&0x100)==0x100;
    }
    public void setFlagBit512(){
        flags|=0x200;
    }
    public void setFlagBit1024(){
        flags|=0x400;
    }
    /**
     * The arrival and departure modes replace each other by clearing both mode bits first.
     * setModeBoth only adds bits, and isModeDeparture is also true in that case.
     */
    public void setModeArrival(){
        flags&=~0x1800;
        flags |= 0x800;
    }
    public void setModeDeparture(){
        flags&=~0x1800;
        flags |= 0x1000;
    }
    public boolean isModeDeparture(){
        return (flags & 0x1000)==0x1000;
    }
    public void setModeBoth(){
        flags |= 0x1800;
    }
}
