package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.TextField;

/** Class for calendar, memoryNotes processes. */
public final class DiaryCalendar
{
    // Variables
    public Calendar calendar;
    public RecordStorage diaryStore;
    public RecordStorage commentStore;
    public char[] timeText = new char[6];

    public byte[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };//28->29(leap year)
    public byte[] monthNameKeys = { 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74 };
    public byte[] dayNameKeys = { 34, 35, 36, 37, 38, 39, 40 };
    public byte[] dayHeaderKeys = { 56, 57, 58, 59, 60, 61, 62 };
    public byte[] titleKeys = { 54, 48, 49, 50, 51, 52, 53, 47, 44, 45, 46 };

    public GameScreen app;
    public int dayOfMonth;
    public int monthIndex;
    public int year;
    public char[][] rowTexts = new char[7][25];
    public int shortInsulinDivisor = 10;
    public int longInsulinDivisor = 10;
    public int xeDivisor = 10;
    public int glucoseDivisor = 10;
    public short[][] slotData = new short[7][96];
    /* <br>slotData[day][index]
 *        <br>Example: slotData[2][17]
 *        <br> In which, 2 is a third day and 17 is the hour of the 6th slot in a day.
 *        <br>-------------------------------------
 *        <br>| 0 -> 11: minutes of time
 *        <br>| 12 -> 23: hours of time (24 = unused slot)
 *        <br>| 24 -> 35: value of mode 1
 *        <br>| 36 -> 47: value of mode 2
 *        <br>| 48 -> 59: value of mode 3
 *        <br>| 60 -> 71: value of mode 4
 *        <br>| 72 -> 83: value of mode 7
 *        <br>| 84 -> 95: index of slot text -> used for sorting operation.
 *        <br>-------------------------------------*/
    public char[][][] slotText = new char[7][12][];
    public boolean[] dirtyData = new boolean[7];
    public boolean[] dirtyText = new boolean[7];
    public short[] remainingChars = new short[7];
    private int[] textRecords = new int[112];
    private int[] graphValues = new int[93];
    private int[] statistics = new int[20];
    private int[] statDivisors = new int[statistics.length];
    public byte[] calendarCells = new byte[42];
    public int[] cursor = new int[6];

    // the constructor
    public DiaryCalendar( final GameScreen app )
    {
        this.calendar = Calendar.getInstance();
        this.diaryStore = new RecordStorage( "diary" );
        this.commentStore = new RecordStorage( "diaryComm" );
        this.app = app;
        this.clearSlots();
    }

    /**
 * Rebuilds the week around today's date.
 *
 * @return the index (0-6) of today's weekday
 */
    public final int refreshToday()
    {
        this.calendar = Calendar.getInstance();
        this.cursor[0] = DiaryCalendar.previousDay( this.calendar.get( Calendar.DAY_OF_WEEK ) );
        this.cursor[1] = this.calendar.get( Calendar.DAY_OF_MONTH );
        this.cursor[2] = this.calendar.get( Calendar.MONTH );
        this.cursor[3] = this.calendar.get( Calendar.YEAR );
        return this.buildRows();
    }

    /**
 * Rebuilds the date texts of the week's seven days.
 *
 * @return the index (0-6) of the cursor's weekday
 */
    public final int buildRows()
    {
        StringBuffer sb;
        String temp;
        int index;
        for( int iDay = 0; iDay < 7; iDay++ )// get string
        {
            this.shiftDate( iDay + 1, this.cursor[0], this.cursor[1], this.cursor[2], this.cursor[3] );
            index = 1;
            for( temp = this.app.getString( this.dayNameKeys[iDay] ), sb = new StringBuffer(); index < temp.length() + 1; index++ )
            {
                this.rowTexts[iDay][index] = temp.charAt( index - 1 );
            }
            sb.delete( 0, sb.length() );
            this.rowTexts[iDay][index] = ' ';
            ++index;
            sb.append( this.dayOfMonth );
            for( int iChar1 = 0; iChar1 < sb.length(); iChar1++ )
            {
                if( sb.length() == 1 )
                {
                    this.rowTexts[iDay][index] = '0';
                    ++index;
                }
                this.rowTexts[iDay][index] = sb.charAt( iChar1 );
                ++index;
            }
            sb.delete( 0, sb.length() );
            this.rowTexts[iDay][index] = '/';
            ++index;
            sb.append( this.monthIndex + 1 );
            for( int iChar2 = 0; iChar2 < sb.length(); iChar2++ )
            {
                if( sb.length() == 1 )
                {
                    this.rowTexts[iDay][index] = '0';
                    ++index;
                }
                this.rowTexts[iDay][index] = sb.charAt( iChar2 );
                ++index;
            }
            sb.delete( 0, sb.length() );
            this.rowTexts[iDay][index] = '/';
            ++index;
            sb.append( this.year % 100 );
            for( int iChar3 = 0; iChar3 < sb.length(); iChar3++ )
            {
                if( sb.length() == 1 )
                {
                    this.rowTexts[iDay][index] = '0';
                    ++index;
                }
                this.rowTexts[iDay][index] = sb.charAt( iChar3 );
                ++index;
            }
            this.rowTexts[iDay][0] = ( char )index;// end index of the text
        }
        return this.cursor[0] - 1;
    }

    private void shiftDate( final int iDay, final int iNowDay, final int nowDay, final int nowMonth, final int nowYear )
    {
        this.dayOfMonth = nowDay;
        this.monthIndex = nowMonth;
        this.year = nowYear;
        if( iDay != iNowDay )
        {
            int edge, ultraEdge;
            if( ( edge = iDay - iNowDay ) > 0 )
            {
                if( nowDay + edge > ( ultraEdge = this.getMonthDays( nowMonth, nowYear ) ) )
                {
                    this.dayOfMonth = nowDay + edge - ultraEdge;
                    this.monthIndex = nowMonth + 1;
                    if( this.monthIndex > 11 )
                    {
                        this.monthIndex = 0;
                        this.year = nowYear + 1;
                    }
                }
                else
                {
                    this.dayOfMonth = nowDay + edge;
                }
                return;
            }
            if( nowDay + edge < 1 )
            {
                this.monthIndex = nowMonth - 1;
                if( this.monthIndex < 0 )
                {
                    this.monthIndex = 11;
                    this.year = nowYear - 1;
                }
                this.dayOfMonth = nowDay + edge + this.getMonthDays( this.monthIndex, this.year );
                return;
            }
            this.dayOfMonth = nowDay + edge;
        }
    }

    public final int getMonthDays( final int monthOfYear, final int _year )
    {
        if( monthOfYear == 1 && _year % 4 == 0 )
        {
            return this.daysInMonth[monthOfYear] + 1;
        }
        return this.daysInMonth[monthOfYear];
    }

    public final int getDivisor( final int iColumn )
    {
        int n = 0;
        if( iColumn == 1 )
        {
            n = this.glucoseDivisor;
        }
        else if( iColumn == 2 )
        {
            n = this.xeDivisor;
        }
        else if( iColumn == 3 )
        {
            n = this.shortInsulinDivisor;
        }
        else if( iColumn == 4 )
        {
            n = this.longInsulinDivisor;
        }
        return n;
    }

    public final int getSlotValue( final int iDay, final int iSlot, final int iMode )
    {
        short n = 0;
        if( iMode == 1 )
        {
            n = this.slotData[iDay][24 + iSlot];
        }
        else if( iMode == 2 )
        {
            n = this.slotData[iDay][36 + iSlot];
        }
        else if( iMode == 3 )
        {
            n = this.slotData[iDay][48 + iSlot];
        }
        else if( iMode == 4 )
        {
            n = this.slotData[iDay][60 + iSlot];
        }
        else if( iMode == 7 )
        {
            n = this.slotData[iDay][72 + iSlot];
        }
        return n;
    }

    public final void setSlot( final int iDay, final int iSlot, final int iMode, final int iVal )
    {
        if( iMode == 1 )
        {
            this.slotData[iDay][24 + iSlot] = ( short )iVal;
        }
        else if( iMode == 2 )
        {
            this.slotData[iDay][36 + iSlot] = ( short )iVal;
        }
        else if( iMode == 3 )
        {
            this.slotData[iDay][48 + iSlot] = ( short )iVal;
        }
        else if( iMode == 4 )
        {
            this.slotData[iDay][60 + iSlot] = ( short )iVal;
        }
        else if( iMode == 7 )
        {
            this.slotData[iDay][72 + iSlot] = ( short )iVal;
        }
        if( this.slotData[iDay][12 + iSlot] > 23 )
        {
            this.calendar = Calendar.getInstance();
            this.slotData[iDay][0 + iSlot] = ( short )this.calendar.get( Calendar.MINUTE );
            this.slotData[iDay][12 + iSlot] = ( short )this.calendar.get( Calendar.HOUR );
            if( this.calendar.get( Calendar.AM_PM ) == Calendar.PM )
            {
                this.slotData[iDay][12 + iSlot] += 12;
            }
        }
        this.dirtyData[iDay] = true;
    }

    public final String getSlotText( final int iDay, final int iSlot )
    {
        String s = null;
        final short n = this.slotData[iDay][84 + iSlot];
        if( this.slotText[iDay][n] != null && this.slotText[iDay][n].length > 0 )
        {
            s = new String( this.slotText[iDay][n] );
        }
        return s;
    }

    public final boolean hasSlotText( final int iDay, final int iSlot )
    {
        boolean b = false;
        final short n = this.slotData[iDay][84 + iSlot];
        if( this.slotText[iDay][n] != null && this.slotText[iDay][n].length > 0 )
        {
            b = true;
        }
        return b;
    }

    public final int getRemaining( final int iDay )
    {
        return this.remainingChars[iDay];
    }

    public final void setSlotText( final int iDay, final int iSlot, final TextField tField )
    {
        final int size = tField.size();
        final short n = this.slotData[iDay][84 + iSlot];
        if( this.slotText[iDay][n] != null )
        {
            this.remainingChars[iDay] += this.slotText[iDay][n].length;
            this.slotText[iDay][n] = null;
        }
        if( size <= this.remainingChars[iDay] && size > 0 )
        {
            this.slotText[iDay][n] = new char[size];
            tField.getChars( this.slotText[iDay][n] );
            this.remainingChars[iDay] -= size;
        }
        this.dirtyText[iDay] = true;
        if( this.slotData[iDay][12 + iSlot] > 23 )
        {
            this.calendar = Calendar.getInstance();
            this.slotData[iDay][0 + iSlot] = ( short )this.calendar.get( Calendar.MINUTE );
            this.slotData[iDay][12 + iSlot] = ( short )this.calendar.get( Calendar.HOUR );
            if( this.calendar.get( Calendar.AM_PM ) == Calendar.PM )
            {
                this.slotData[iDay][12 + iSlot] += 12;
            }
        }
        this.dirtyData[iDay] = true;
    }

    public final void getTimeString( final int iDay, final int iSlot )
    {
        this.timeText[0] = '\u0005';
        final int n = this.slotData[iDay][12 + iSlot] % 10;
        final int n2 = this.slotData[iDay][12 + iSlot] / 10 % 10;
        this.timeText[1] = ( char )( '0' + n2 );
        this.timeText[2] = ( char )( '0' + n );
        this.timeText[3] = ':';
        final int n3 = this.slotData[iDay][0 + iSlot] % 10;
        final int n4 = this.slotData[iDay][0 + iSlot] / 10 % 10;
        this.timeText[4] = ( char )( '0' + n4 );
        this.timeText[5] = ( char )( '0' + n3 );
    }

    public final void getTimeString()
    {
        this.calendar = Calendar.getInstance();
        this.timeText[0] = '\u0005';
        int calendarField = this.calendar.get( Calendar.HOUR );
        final int n = this.calendar.get( Calendar.MINUTE );
        if( this.calendar.get( Calendar.AM_PM ) == Calendar.PM )
        {
            calendarField += 12;
        }
        final int n2 = calendarField % 10;
        final int n3 = calendarField / 10 % 10;
        this.timeText[1] = ( char )( '0' + n3 );
        this.timeText[2] = ( char )( '0' + n2 );
        this.timeText[3] = ':';
        final int n4 = n % 10;
        final int n5 = n / 10 % 10;
        this.timeText[4] = ( char )( '0' + n5 );
        this.timeText[5] = ( char )( '0' + n4 );
    }

    public final void setMinute( final int iDay, final int iSlot, final int iVal )
    {
        int n;
        if( ( n = iVal ) > 59 )
        {
            n = 59;
        }
        this.slotData[iDay][0 + iSlot] = ( short )n;
        this.dirtyData[iDay] = true;
    }

    public final void setHour( final int iDay, final int iSlot, final int iVal )
    {
        int n;
        if( ( n = iVal ) > 23 )
        {
            n = 0;
        }
        this.slotData[iDay][12 + iSlot] = ( short )n;
        this.dirtyData[iDay] = true;
    }

    public final void savePlan()
    {
        final StringBuffer sb = new StringBuffer( 25 );
        for( int i = 0; i < 7; i++ )
        {
            if( this.dirtyData[i] || this.dirtyText[i] )
            {
                sb.delete( 0, sb.length() );
                sb.append( this.rowTexts[i], 1, this.rowTexts[i][0] );
                if( this.dirtyData[i] )
                {
                    this.diaryStore.writeShorts( sb.toString(), this.slotData[i] );
                }
                if( this.dirtyText[i] )
                {
                    this.packText( i );
                    this.commentStore.writeInts( sb.toString(), this.textRecords, 2 );
                }
            }
        }
    }

    private void packText( final int iDay )
    {
        int n = 0;
        for( int i = 0; i < 12; i++ )
        {
            if( this.slotText[iDay][i] != null )
            {
                final int length = this.slotText[iDay][i].length;
                this.textRecords[n] = length + 1;
                ++n;
                int n2 = 0;
                for( int n3 = length + n; n < n3; ++n )
                {
                    this.textRecords[n] = this.slotText[iDay][i][n2];
                    ++n2;
                }
            }
            else
            {
                this.textRecords[n] = 1;
                ++n;
            }
        }
    }

    public final void loadPlan()
    {
        final StringBuffer sb = new StringBuffer( 25 );
        for( int i = 0; i < 7; i++ )
        {
            sb.delete( 0, sb.length() );
            sb.append( this.rowTexts[i], 1, this.rowTexts[i][0] );
            short[] array;
            if( ( array = this.diaryStore.readShorts( sb.toString() ) ) != null && array.length == this.slotData[i].length )
            {
                this.slotData[i] = array;
            }
            int[] array2;
            if( ( array2 = this.commentStore.readInts( sb.toString(), 2 ) ) != null && array2.length == this.textRecords.length )
            {
                int j = 0;
                int index = 0;
                while( j < 12 )// one length-prefixed text per slot
                {
                    int n;
                    if( ( n = array2[index] ) > 1 )
                    {
                        this.slotText[i][j] = new char[n - 1];
                        this.remainingChars[i] -= n - 1;
                        int n3 = 0;
                        final int n4 = n + index;
                        ++index;
                        for( ; index < n4; ++index )
                        {
                            this.slotText[i][j][n3] = ( char )array2[index];
                            ++n3;
                        }
                    }
                    else
                    {
                        ++index;
                    }
                    ++j;
                }
            }
        }
    }

    public final void clearObsolete( final int iDay, final int iSlot )
    {
        final int sum = this.slotData[iDay][24 + iSlot] + this.slotData[iDay][36 + iSlot] + this.slotData[iDay][48 + iSlot] + this.slotData[iDay][60 + iSlot] + this.slotData[iDay][72 + iSlot];
        if( sum == 0 && !this.hasSlotText( iDay, iSlot ) )
        {
            this.slotData[iDay][12 + iSlot] = 24;
            this.slotData[iDay][0 + iSlot] = 0;
        }
    }

    public final int sortSlots( final int iDay, final int n )
    {
        int slot = n;
        for( int i = 11; i >= 0; --i )
        {
            for( int n2 = 11, n3 = 10; n3 >= 0; n3--, --n2 )
            {
                if( this.slotData[iDay][12 + n2] * 100 + this.slotData[iDay][0 + n2] <  this.slotData[iDay][12 + n3] * 100 + this.slotData[iDay][0 + n3] )
                {
                    if( slot == n2 )
                    {
                        slot = n3;
                    }
                    else if( slot == n3 )
                    {
                        slot = n2;
                    }
                    short n4 = this.slotData[iDay][24 + n3];
                    this.slotData[iDay][24 + n3] = this.slotData[iDay][24 + n2];
                    this.slotData[iDay][24 + n2] = n4;
                    n4 = this.slotData[iDay][36 + n3];
                    this.slotData[iDay][36 + n3] = this.slotData[iDay][36 + n2];
                    this.slotData[iDay][36 + n2] = n4;
                    n4 = this.slotData[iDay][48 + n3];
                    this.slotData[iDay][48 + n3] = this.slotData[iDay][48 + n2];
                    this.slotData[iDay][48 + n2] = n4;
                    n4 = this.slotData[iDay][60 + n3];
                    this.slotData[iDay][60 + n3] = this.slotData[iDay][60 + n2];
                    this.slotData[iDay][60 + n2] = n4;
                    n4 = this.slotData[iDay][12 + n3];
                    this.slotData[iDay][12 + n3] = this.slotData[iDay][12 + n2];
                    this.slotData[iDay][12 + n2] = n4;
                    n4 = this.slotData[iDay][0 + n3];
                    this.slotData[iDay][0 + n3] = this.slotData[iDay][0 + n2];
                    this.slotData[iDay][0 + n2] = n4;
                    n4 = this.slotData[iDay][72 + n3];
                    this.slotData[iDay][72 + n3] = this.slotData[iDay][72 + n2];
                    this.slotData[iDay][72 + n2] = n4;
                    n4 = this.slotData[iDay][84 + n3];
                    this.slotData[iDay][84 + n3] = this.slotData[iDay][84 + n2];
                    this.slotData[iDay][84 + n2] = n4;
                }
            }
        }
        return slot;
    }

    public final int getStatistic( final int i )
    {
        int n = 0;
        if( i < this.statistics.length && i > -1 )
        {
            n = this.statistics[i];
        }
        return n;
    }

    public final int getStatDivisor( final int i )
    {
        int n = 0;
        if( i < this.statDivisors.length && i > -1 )
        {
            n = this.statDivisors[i];
        }
        return n;
    }

    public final void calcDayStats()
    {
        this.stats( false );
    }

    public final void calcWeekStats()
    {
        this.stats( true );
    }

    private void stats( final boolean week )
    {
        int xeCount = 0;
        int xeSum = 0;
        int longInsulinCount = 0;
        int longInsulinSum = 0;
        int shortInsulinCount = 0;
        int shortInsulinSum = 0;
        int longInsulinDays = 0;
        int shortInsulinDays = 0;
        int xeDays = 0;
        int firstDay;
        int endDay;
        if( week )
        {
            firstDay = 0;
            endDay = 7;
        }
        else
        {
            endDay = ( firstDay = this.cursor[0] - 1 ) + 1;
        }
        for( int i = 0; i < this.statistics.length; i++ )
        {
            this.statistics[i] = 0;
            this.statDivisors[i] = 0;
        }
        for( int j = firstDay; j < endDay; j++ )
        {
            for( int k = 0; k < 12; k++ )
            {
                short hour;
                if( ( hour = this.slotData[j][12 + k] ) <= 23 )
                {
                    short value = 0;
                    if( ( value = this.slotData[j][24 + k] ) > 0 )
                    {
                        ++this.statistics[0];
                        if( value < this.statistics[1] || this.statistics[1] == 0 )
                        {
                            this.statistics[1] = value;
                        }
                        if( value > this.statistics[2] )
                        {
                            this.statistics[2] = value;
                        }
                        this.statistics[3] += value;
                        if( value < 33 )
                        {
                            ++this.statistics[4];
                        }
                    }
                    if( ( value = this.slotData[j][36 + k] ) > 0 )
                    {
                        ++xeCount;
                        xeSum += value;
                    }
                    if( ( value = this.slotData[j][60 + k] ) > 0 )
                    {
                        ++longInsulinCount;
                        longInsulinSum += value;
                        this.statistics[8] += value;
                    }
                    if( ( value = this.slotData[j][48 + k] ) > 0 )
                    {
                        ++shortInsulinCount;
                        shortInsulinSum += value;
                        this.statistics[9] += value;
                    }
                }
            }
            if( xeCount > 0 )
            {
                this.statistics[5] += xeSum;
                xeSum = (xeCount = 0);
                ++xeDays;
            }
            if( longInsulinCount > 0 )
            {
                this.statistics[6] += longInsulinSum;
                longInsulinSum = (longInsulinCount = 0);
                ++longInsulinDays;
            }
            if( shortInsulinCount > 0 )
            {
                this.statistics[7] += shortInsulinSum;
                shortInsulinSum = (shortInsulinCount = 0);
                ++shortInsulinDays;
            }
        }
        if( this.statistics[0] > 0 )
        {
            this.statistics[3] /= this.statistics[0];
        }
        if( xeDays > 0 )
        {
            this.statistics[5] /= xeDays;
        }
        if( longInsulinDays > 0 )
        {
            this.statistics[6] /= longInsulinDays;
        }
        if( shortInsulinDays > 0 )
        {
            this.statistics[7] /= shortInsulinDays;
        }
        this.statDivisors[0] = 1;
        this.statDivisors[1] = this.glucoseDivisor;
        this.statDivisors[2] = this.glucoseDivisor;
        this.statDivisors[3] = this.glucoseDivisor;
        this.statDivisors[4] = 1;
        this.statDivisors[5] = this.xeDivisor;
        this.statDivisors[6] = this.longInsulinDivisor;
        this.statDivisors[7] = this.shortInsulinDivisor;
        this.statDivisors[8] = this.longInsulinDivisor;
        this.statDivisors[9] = this.shortInsulinDivisor;
    }

    private void fillCalendarCells()
    {
        this.calendar = Calendar.getInstance();
        boolean isThisMonth = false;
        final int today = this.calendar.get( Calendar.DAY_OF_MONTH );
        int cell = 0;
        this.cursor[4] = -1;
        if( this.cursor[3] == this.calendar.get( Calendar.YEAR ) && this.cursor[2] == this.calendar.get( Calendar.MONTH ) )
        {
            isThisMonth = true;
        }
        int weekStart = 1;
        for( int i = 0; i < 6; i++ )
        {
            this.calendar.set( Calendar.DAY_OF_MONTH, weekStart );
            this.calendar.set( Calendar.MONTH, this.cursor[2] );
            this.calendar.set( Calendar.YEAR, this.cursor[3] );
            final int weekday = DiaryCalendar.previousDay( this.calendar.get( Calendar.DAY_OF_WEEK ) );
            for( int j = 1; j < 8; j++ )
            {
                this.shiftDate( j, weekday, weekStart, this.cursor[2], this.cursor[3] );
                if( this.monthIndex == this.cursor[2] && this.year == this.cursor[3] )
                {
                    this.calendarCells[cell] = ( byte )this.dayOfMonth;
                }
                else
                {
                    this.calendarCells[cell] = ( byte )( this.dayOfMonth * -1 );
                }
                if( isThisMonth && this.calendarCells[cell] > 0 && this.dayOfMonth == today )
                {
                    this.cursor[4] = cell;
                    isThisMonth = false;
                }
                ++cell;
            }
            final int monthDays = this.getMonthDays( this.cursor[2], this.cursor[3] );
            if( weekStart + 7 <= monthDays )
            {
                weekStart += 7;
            }
            else if( weekStart - ( weekday - 1 ) + 7 > monthDays )
            {
                int outsideDay = 0;
                if( this.calendarCells[cell - 1] > 0 )
                {
                    outsideDay = -1;
                }
                else
                {
                    outsideDay = this.calendarCells[cell - 1] - 1;
                }
                while( cell < this.calendarCells.length )
                {
                    this.calendarCells[cell] = ( byte )outsideDay;
                    ++cell;
                    --outsideDay;
                }
                return;
            }
            else
            {
                weekStart = monthDays;
            }
        }
    }

    public final void resetToToday()
    {
        this.calendar = Calendar.getInstance();
        this.cursor[0] = DiaryCalendar.previousDay( this.calendar.get( Calendar.DAY_OF_WEEK ) );
        this.cursor[2] = this.calendar.get( Calendar.MONTH );
        this.cursor[3] = this.calendar.get( Calendar.YEAR );
        this.fillCalendarCells();
        if( this.cursor[4] > -1 )
        {
            this.cursor[5] = this.cursor[4];
        }
    }

    public final void nextDay()
    {
        final int n;
        if( ( n = this.cursor[5] + 1 ) > 0 && n < this.calendarCells.length && this.calendarCells[n] > 0 )
        {
            this.cursor[5] = n;
        }
        else
        {
            if( this.cursor[2] + 1 < 12 )
            {
                ++this.cursor[2];
            }
            else
            {
                this.cursor[2] = 0;
                ++this.cursor[3];
            }
            this.fillCalendarCells();
            for( int i = 0; i < this.calendarCells.length; i++ )
            {
                if( this.calendarCells[i] == 1 )
                {
                    this.cursor[5] = i;
                    return;
                }
            }
        }
    }

    public final void prevDay()
    {
        final int n;
        if( ( n = this.cursor[5] - 1 ) >= 0 && n < this.calendarCells.length && this.calendarCells[n] > 0 )
        {
            this.cursor[5] = n;
        }
        else
        {
            if( this.cursor[2] - 1 >= 0 )
            {
                --this.cursor[2];
            }
            else
            {
                this.cursor[2] = 11;
                --this.cursor[3];
            }
            this.fillCalendarCells();
            final int monthDays = this.getMonthDays( this.cursor[2], this.cursor[3] );
            for( int j = this.calendarCells.length - 1; j >= 0; j-- )
            {
                if( this.calendarCells[j] == monthDays )
                {
                    this.cursor[5] = j;
                    return;
                }
            }
        }
    }

    public final void nextWeek()
    {
        final int n;
        if( ( n = this.cursor[5] + 7 ) > 0 && n < this.calendarCells.length && this.calendarCells[n] > 0 )
        {
            this.cursor[5] = n;
        }
        else
        {
            int n2 = this.calendarCells[this.cursor[5]] + 7 - this.getMonthDays( this.cursor[2], this.cursor[3] );
            if( this.cursor[2] + 1 < 12 )
            {
                ++this.cursor[2];
            }
            else
            {
                this.cursor[2] = 0;
                ++this.cursor[3];
            }
            this.fillCalendarCells();
            for( int i = 0; i < this.calendarCells.length; i++ )
            {
                if( this.calendarCells[i] == n2 )
                {
                    this.cursor[5] = i;
                    return;
                }
            }
        }
    }

    public final void prevWeek()
    {
        final int n;
        if( ( n = this.cursor[5] - 7 ) >= 0 && n < this.calendarCells.length && this.calendarCells[n] > 0 )
        {
            this.cursor[5] = n;
        }
        else
        {
            if( this.cursor[2] - 1 >= 0 )
            {
                --this.cursor[2];
            }
            else
            {
                this.cursor[2] = 11;
                --this.cursor[3];
            }
            final int n4 = this.calendarCells[this.cursor[5]] + this.getMonthDays( this.cursor[2], this.cursor[3] ) - 7;
            this.fillCalendarCells();
            for( int i = this.calendarCells.length - 1; i >= 0; i-- )
            {
                if( this.calendarCells[i] == n4 )
                {
                    this.cursor[5] = i;
                    return;
                }
            }
        }
    }

    public final int getMonthTitle()
    {
        return this.monthNameKeys[this.cursor[2]];
    }

    public final int setDay()
    {
        this.savePlan();
        this.cursor[1] = this.calendarCells[this.cursor[5]];
        this.calendar = Calendar.getInstance();
        this.calendar.set( Calendar.DAY_OF_MONTH, this.cursor[1] );
        this.calendar.set( Calendar.MONTH, this.cursor[2] );
        this.calendar.set( Calendar.YEAR, this.cursor[3] );
        this.cursor[0] = DiaryCalendar.previousDay( this.calendar.get( Calendar.DAY_OF_WEEK ) );
        this.clearSlots();
        this.buildRows();
        this.loadPlan();
        return this.cursor[0];
    }

    private void clearSlots()
    {
        for( int i = 0; i < 7; i++ )
        {
            this.dirtyData[i] = false;
            this.dirtyText[i] = false;
            this.remainingChars[i] = 100;
            for( int j = 0; j < 12; j++ )
            {
                this.slotData[i][12 + j] = 24;
                this.slotData[i][0 + j] = 0;
                this.slotData[i][24 + j] = 0;
                this.slotData[i][36 + j] = 0;
                this.slotData[i][48 + j] = 0;
                this.slotData[i][60 + j] = 0;
                this.slotData[i][72 + j] = 0;
                this.slotData[i][84 + j] = ( short )j;
                this.slotText[i][j] = null;
            }
        }
    }

    private static int previousDay( int nowDayOfWeek )
    {
        if( nowDayOfWeek - 1 < 1 )
        {
            nowDayOfWeek = 7;
        }
        else
        {
            --nowDayOfWeek;
        }
        return nowDayOfWeek;
    }

    public final int[] getDayGraph()
    {
        final int n = this.cursor[0] - 1;
        int n2 = 9;
        for( int i = 0; i < this.graphValues.length; i++ )
        {
            this.graphValues[i] = 0;
        }
        this.graphValues[0] = 240;
        this.graphValues[1] = 50;
        this.graphValues[2] = 4;
        this.graphValues[3] = 5;
        this.graphValues[4] = 0;
        this.graphValues[5] = 0;
        this.graphValues[6] = 24;
        this.graphValues[7] = 15;
        this.graphValues[8] = this.glucoseDivisor;
        for( int j = 0; j < 12; j++ )
        {
            if( n2 + 1 < this.graphValues.length )
            {
                final short n3 = this.slotData[n][12 + j];
                final short n4 = this.slotData[n][0 + j];
                final short n5 = this.slotData[n][24 + j];
                if( n3 <= 23 && n5 != 0 )
                {
                    this.graphValues[n2] = n3 * 60 + n4;
                    this.graphValues[n2 + 1] = n5;
                    n2 += 2;
                }
            }
        }
        return this.graphValues;
    }

    public final int[] getWeekGraph()
    {
        int n = 9;
        for( int i = 0; i < this.graphValues.length; i++ )
        {
            this.graphValues[i] = 0;
        }
        this.graphValues[0] = 1440;
        this.graphValues[1] = 50;
        this.graphValues[2] = 1;
        this.graphValues[3] = 5;
        this.graphValues[4] = 1;
        this.graphValues[5] = 0;
        this.graphValues[6] = 8;
        this.graphValues[7] = 15;
        this.graphValues[8] = this.glucoseDivisor;
        for( int j = 0; j < 7; j++ )
        {
            for( int k = 0; k < 12; k++ )
            {
                if( n + 1 < this.graphValues.length )
                {
                    final short n2 = this.slotData[j][12 + k];
                    final short n3 = this.slotData[j][0 + k];
                    final short n4 = this.slotData[j][24 + k];
                    if( n2 <= 23 && n4 != 0 )
                    {
                        this.graphValues[n] = n2 * 60 + n3 + j * 1440;
                        this.graphValues[n + 1] = n4;
                        n += 2;
                    }
                }
            }
        }
        return this.graphValues;
    }

    public final String getDateString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append( this.cursor[1] );
        if( this.cursor[2] < 9 )
        {
            sb.append( "/0" );
        }
        else
        {
            sb.append( "/" );
        }
        sb.append( this.cursor[2] + 1 );
        if( this.cursor[3] % 100 < 10 )
        {
            sb.append( "/0" );
        }
        else
        {
            sb.append( "/" );
        }
        sb.append( this.cursor[3] % 100 );
        return sb.toString();
    }

    public final String getHeadDate()
    {
        return this.getDateText( 1 );
    }

    public final String getTailDate()
    {
        return this.getDateText( 7 );
    }

    private String getDateText( final int n )
    {
        if( n > 0 && n < 8 )
        {
            final StringBuffer sb = new StringBuffer();
            this.shiftDate( n, this.cursor[0], this.cursor[1], this.cursor[2], this.cursor[3] );
            sb.append( this.dayOfMonth );
            if( this.monthIndex < 9 )
            {
                sb.append( "/0" );
            }
            else
            {
                sb.append( "/" );
            }
            sb.append( this.monthIndex + 1 );
            if( this.year % 100 < 10 )
            {
                sb.append( "/0" );
            }
            else
            {
                sb.append( "/" );
            }
            sb.append( this.year % 100 );
            return sb.toString();
        }
        return null;
    }
}
