package jp.co.solnevan.mtl.beslim.graph;

/**グラフデータクラス
 * 
 *
 */
public class GraphData {
    
    /** ログ用のタグ */
    private static final String TAG = GraphData.class.getSimpleName();
    
    //日記データテーブル(日）
    public DayData[] dayDataTbl;
    
    //日記データテーブル(週）
    public WeekData[] weekDataTbl;
    
    //日記データテーブル(月）
    public MonthData[] monthDataTbl;
    
    //データ数MAX値
    public int dataMax;
    
    //週データ数MAX値
    public int weekDataMax;
    
    //目標値テキスト(体重)
    public String weightGoal;
    public boolean weightGoalEnable = false;
    
    //目標値テキスト(体脂肪)
    public String fatGoal;
    public boolean fatGoalEnable = false;
    
    //目標値テキスト(筋肉)
    public String muscleGoal;
    public boolean muscleGoalEnable = false;
    
    //目標値テキスト(ウエスト)
    public String waistGoal;
    public boolean waistGoalEnable = false;
    
    //目標値テキスト(体水分)
    public String waterGoal;
    public boolean waterGoalEnable = false;
    
    //グラフ色
    public int colorType;
    


    /**
     * グラフのデータを作成する。
     * @param dataMax 日のデータ数
     * @param weekDataMax 週のデータ数
     * @param colorType グラフ色
     * @param useWeight 体重を登録して利用中かどうか
     * @param useFat 体脂肪を登録して利用中かどうか
     * @param useMuscle 筋肉を登録して利用中かどうか
     * @param useWaist ウエストを登録して利用中かどうか
     * @param useWater 体水分を登録して利用中かどうか
     */
    public GraphData(int dataMax, int weekDataMax, int colorType, boolean useWeight, boolean useFat, boolean useMuscle, boolean useWaist, boolean useWater) {
        super();

        // Sizes are not checked; a negative value throws when the arrays are allocated.
        this.dataMax = dataMax;
        this.weekDataMax = weekDataMax;
        this.colorType = colorType;
        
        this.dayDataTbl = new DayData[this.dataMax];
        for (int i = 0 ; i < this.dataMax ; i++) {
            dayDataTbl[i] = new DayData();
        }
        
        this.weekDataTbl = new WeekData[this.weekDataMax];
        for (int i = 0 ; i < this.weekDataMax ; i++) {
            weekDataTbl[i] = new WeekData();
        }
        
        // The month table is sized by dataMax, the daily count, not by a month count.
        this.monthDataTbl = new MonthData[this.dataMax];
        for (int i = 0 ; i < this.dataMax ; i++) {
            monthDataTbl[i] = new MonthData();
        }
        
        // Each flag records whether that measurement is in use, and is independent of whether its
        // goal text is set.
        weightGoalEnable = useWeight;
        fatGoalEnable = useFat;
        muscleGoalEnable = useMuscle;
        waistGoalEnable = useWaist;
        waterGoalEnable = useWater;
    }

    /**
     * グラフ月日記データクラス
     */
    public class MonthData {
        //年
        public int year;
        //月
        public int month;
        //体重AVE値
        public int weightAve;
        //体重データ件数
        public int weightDataCount;
        //体脂肪AVE値
        public int fatAve;
        //体脂肪データ件数
        public int fatDataCount;
        //筋肉AVE値
        public int muscleAve;
        //筋肉データ件数
        public int muscleDataCount;
        //ウエストAVE値
        public int waistAve;
        //ウエストデータ件数
        public int waistDataCount;
        //体水分AVE値
        public int waterAve;
        //体水分データ件数
        public int waterDataCount;
        //BMI AVE値
        public float bmiAve;
        //BMIデータ件数
        public int bmiDataCount;
    }

   
    /**
     * グラフ週日記データクラス
     */
    public class WeekData {

        //開始日
        public int startDay;
        //開始月
        public int startMonth;
        //開始年
        public int startYear;
        //終了日
        public int endDay;
        //終了月
        public int endMonth;
        //終了年
        public int endYear;
        //開始曜日
        public int startDayOfWeek;
        //終了曜日
        public int endDayOfWeek;
        //日記データ件数
        public int dayCount;
        //体重AVE値
        public int weightAve;
        //体重データ件数
        public int weightDataCount;
        //体脂肪AVE値
        public int fatAve;
        //体脂肪データ件数
        public int fatDataCount;
        //筋肉AVE値
        public int muscleAve;
        //筋肉データ件数
        public int muscleDataCount;
        //ウエストAVE値
        public int waistAve;
        //ウエストデータ件数
        public int waistDataCount;
        //体水分AVE値
        public int waterAve;
        //体水分データ件数
        public int waterDataCount;
        //BMI AVE値
        public float bmiAve;
        //BMIデータ件数
        public int bmiDataCount;
        //月跨ぎフラグ
        public boolean monthBridgeFlag;
    }

    /**
     * グラフ日記データクラス
     */
    public class DayData {
        //年
        public int year;
        //月
        public int month;
        //日
        public int day;
        //曜日
        public int dayOfWeek;
        //体重
        public int weight;
        //体脂肪
        public int fat;
        //筋肉
        public int muscle;
        //ウエスト
        public int waist;
        //体水分
        public int water;
        //BMI
        public float bmi;
        //スタンプ
        public int stamp;
        //スタンプ数
        public int stampCount;
        //メモ
        public String memo;
        //月跨ぎフラグ
        public boolean monthBridgeFlag;
    }
}
