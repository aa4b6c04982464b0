package com.cybenia.workshifts;

public final class R {
    public static final class array {
        public static final int payDay=0x7f060002;
        public static final int payDayValues=0x7f060003;
        public static final int payPeriod=0x7f060000;
        public static final int payPeriodValues=0x7f060001;
        public static final int payWeek=0x7f060004;
        public static final int payWeekValues=0x7f060005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int highlightColor=0x7f070000;
        public static final int normalColor=0x7f070001;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int help=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int payday=0x7f020003;
        public static final int preferences=0x7f020004;
        public static final int quit=0x7f020005;
    }
    public static final class id {
        public static final int TableRow01=0x7f0a000d;
        public static final int TableRow02=0x7f0a0012;
        public static final int about=0x7f0a002f;
        public static final int addShift=0x7f0a002e;
        public static final int addShiftButton=0x7f0a000e;
        public static final int addShiftScrollView=0x7f0a0000;
        public static final int area=0x7f0a0006;
        public static final int areaRow=0x7f0a0004;
        public static final int areaText=0x7f0a0005;
        public static final int background=0x7f0a002a;
        public static final int cancelButton=0x7f0a000f;
        public static final int date=0x7f0a0003;
        public static final int dateRow=0x7f0a0001;
        public static final int dateText=0x7f0a0002;
        public static final int deleteButton=0x7f0a0013;
        public static final int divider=0x7f0a002c;
        public static final int editShiftScrollView=0x7f0a0010;
        public static final int endTime=0x7f0a000c;
        public static final int endTimeRow=0x7f0a000a;
        public static final int endTimeText=0x7f0a000b;
        public static final int frameLayout1=0x7f0a0014;
        public static final int fridayRow=0x7f0a0026;
        public static final int fridayTable=0x7f0a0027;
        public static final int help=0x7f0a0030;
        public static final int mondayRow=0x7f0a001e;
        public static final int mondayTable=0x7f0a001f;
        public static final int nextShift=0x7f0a002d;
        public static final int nextShiftText=0x7f0a002b;
        public static final int preferences=0x7f0a0031;
        public static final int quit=0x7f0a0032;
        public static final int saturdayRow=0x7f0a0028;
        public static final int saturdayTable=0x7f0a0029;
        public static final int scrollView1=0x7f0a0018;
        public static final int startTime=0x7f0a0009;
        public static final int startTimeRow=0x7f0a0007;
        public static final int startTimeText=0x7f0a0008;
        public static final int sundayRow=0x7f0a001a;
        public static final int sundayTable=0x7f0a001d;
        public static final int textView1=0x7f0a001b;
        public static final int thursdayRow=0x7f0a0024;
        public static final int thursdayTable=0x7f0a0025;
        public static final int tuesdayRow=0x7f0a0020;
        public static final int tuesdayTable=0x7f0a0021;
        public static final int updateShiftButton=0x7f0a0011;
        public static final int view1=0x7f0a001c;
        public static final int wednesdayRow=0x7f0a0022;
        public static final int wednesdayTable=0x7f0a0023;
        public static final int weekAddButton=0x7f0a0017;
        public static final int weekDateButton=0x7f0a0016;
        public static final int weekSubtractButton=0x7f0a0015;
        public static final int weekTable=0x7f0a0019;
    }
    public static final class layout {
        public static final int addshift=0x7f030000;
        public static final int editshift=0x7f030001;
        public static final int shifts=0x7f030002;
        public static final int widget=0x7f030003;
    }
    public static final class menu {
        public static final int days=0x7f090000;
        public static final int menu=0x7f090001;
    }
    public static final class raw {
        public static final int changelog=0x7f050000;
        public static final int help=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int widget_info=0x7f040001;
    }
}
