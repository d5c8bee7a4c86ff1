/*
 * Draws a titled line chart with axis ticks, limit lines, an average line and min/avg/max captions
 * through a BitmapFont and its graphics. setData takes an int array whose first nine slots
 * describe the axes and whose points start at index 9 as (x, y) pairs ended by a (0,0) pair; it
 * also computes mean, min and max. draw must follow setData: drawAxes runs first and stores the
 * origin, plot size and pixel steps that the limit, average and curve drawers then reuse. Data
 * values map to pixels by the per-step unit in values[0] and values[1].
 */
package unnamed;

public final class GraphPanel {
	/**
	 * Integer mean of the y values, truncated by division in setData.
	 */
	private int mean = 0;
	private int top;
	/** Экземпляр, использованный для для отрисовки */
	private BitmapFont font;
	/** Левая координата базовой точки оси Y */
	private int plotLeft;
	/** Нижняя координата базовой точки оси Y */
	private int plotBottom;
	/** Ширина выводимой области */
	private int plotWidth;
	/** Высота выводимой области */
	private int plotHeight;
	/** Начальная координата левой черты разметки по оси X */
	private int firstTickX;
	/**
	 * Pixel row of the x axis, which is y value 0 for the drawers.
	 */
	private int baseY;
	private String startLabel;
	/**
	 * Number of points found before the (0,0) terminator or the array end.
	 */
	private int valueCount = 0;
	private String title = null;
	/** Подпись оси Y */
	private String yLabel;
	/** Подпись конца оси X */
	private String endLabel;
	private String avgLabel;
	/** Подпись минимума */
	private String minLabel;
	/** Подпись максимума */
	private String maxLabel;
	/** Размер шага по оси X */
	private int xScale;
	/** Размер шага по оси Y */
	private int yScale;
	/**
	 * Lowest and highest y values among the counted points.
	 */
	private int minValue = 0;
	private int maxValue = 0;
	/**
	 * Limit levels in data units, drawn as horizontal lines by drawLimits.
	 */
	private int lowLimit;
	private int highLimit;
	private int left;
	private int width;
	private int height;
	/**
	 * Axis header in slots 0..8 (steps, ranges, caption argument), then the (x, y) points.
	 */
	private int[] values;
	
	/** 
	 * Конструктор, для отрисовки используется переданный шрифт.
	 *  
	 * @param out - устройство для вывода текста и графики
	 */
	public GraphPanel(BitmapFont out, int width, int height) {
		this.font = out;
		left = 0;
		top = 0;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Устанавливает данные для графика.
	 *   
	 * @param valueGl - список точек для отображения (x1, y1, x2, y2...)
	 * @param lowerLimit - нижняя граница графика
	 * @param upperLimit - верхняя граница графика
	 * @throws NullPointerException 
	 */
	public final void setData(int[] valueGl, int lowerLimit, int upperLimit) throws NullPointerException {
		if(valueGl == null) throw new NullPointerException("valueGl");
		
		this.values = valueGl;
		this.lowLimit = lowerLimit;
		this.highLimit = upperLimit;
			// Почистим экстремумы
		mean = 0;
		valueCount = 0;
		// Seeds both extremes from the first point's y, so the array needs at least eleven slots.
		minValue = values[10];
		maxValue = minValue;
			// Формируем экстремумы
		for(int i = 9; i < values.length; i += 2) {
			// Stops at the first (0,0) pair or when no full pair remains. Example: y values 3, 4,
			// 4 give sum 11, valueCount 3 and mean 3.
			if(((1 + i) >= values.length) || ((values[i] == 0) && (values[i + 1] == 0))) break;
			
			mean += values[i + 1];
			valueCount++;
			if(values[i + 1] > maxValue) maxValue = values[i + 1];
			else if(values[i + 1] < minValue) minValue = values[i + 1];
		}
		if(valueCount > 0) mean /= valueCount;
	}
	
	public final void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	public final void setTitles(String title, String xAxisLabel, String xAxisLimit, String yAxisLabel) {
		this.title = title;
		this.startLabel = xAxisLabel;
		this.endLabel = xAxisLimit;
		this.yLabel = yAxisLabel;
	}
	
	public final void setStatLabels(String avgLabel, String minLabel, String maxLabel) {
		this.avgLabel = avgLabel;
		this.minLabel = minLabel;
		this.maxLabel = maxLabel;
	}
	
	public final void draw() {
		
		// Reserves two text lines above the plot for the title and y-axis caption, and four lines
		// in total, so two more stay below for the statistics rows.
		int plotTop = top + (1 + font.lineHeight()) * 2;
		int plotAreaHeight = height - (1 + font.lineHeight()) * 4;
        
        font.graphics.setColor(0x00c0c0c0);
    	font.graphics.setClip(left, plotTop, width + 1, plotAreaHeight + 1);
    	
    	// Must run first: it fills plotLeft, baseY, xScale, yScale and the other layout fields
    	// that the next three calls read.
    	drawAxes(left, plotTop, width, plotAreaHeight);
    	drawLimits();
    	drawAverage();
    	drawCurve();
    	drawLabels();
	}

	/**
	 * Рисует координатную сетку.
	 * 
	 * @param left - левая граница области для отрисовки
	 * @param top - верхняя граница области для отрисовки
	 * @param width - ширина области для отрисовки
	 * @param height - высота области для отрисовки
	 * @throws NullPointerException 
	 */
	private void drawAxes(int left, int top, int width, int height) throws NullPointerException {
		
		if(values == null) throw new NullPointerException("valueGl");
		
		int lineHeight = font.lineHeight();
		int digitWidth = font.charWidth('0');
		int tickSize = digitWidth;
		int plotH = height - lineHeight - tickSize / 2;
			// Отступ слева под подписи оси Y
		int axisOffset = digitWidth * 2 + tickSize / 2 + 2;
		int plotW = width - digitWidth / 2 - axisOffset;
		// Pixels per tick: plot width divided by the number of ticks in the x range. Example:
		// plotW 200, range 0..10, step 2 gives 200 / (10/2 + 1) = 33.
		int stepX = plotW / ((values[6] - values[4]) / values[2] + 1);
		int stepY = plotH / ((values[7] - values[5]) / values[3] + 1);
		int originX = left + axisOffset;
		int originY = top + plotH;
		
		plotLeft = originX;
		plotBottom = originY;
		xScale = stepX;
		yScale = stepY;
		// A range starting at 0 puts the first tick on the axis itself; otherwise the first tick
		// sits half a step inside.
		if(values[4] == 0) firstTickX = originX;
		else firstTickX = originX + stepX / 2;
		baseY = originY;
		plotWidth = plotW;
		plotHeight = plotH;
		
		font.scale = 0;
		font.graphics.setColor(font.getColor(4));
			// Разметка оси X
		boolean edgeLabels = false;
		int tickX = firstTickX;
		int labelY = originY + tickSize / 2 + 2;
		int tickTop = originY - tickSize / 2;
		int firstX;
		// When x starts at 0 the origin gets no tick or label; the loop begins at the first step
		// and one step to the right.
		if(values[4] == 0) {
			firstX = values[2];
			tickX = firstTickX + stepX;
		} else {
			firstX = values[4];
		}
		// With both edge captions set, numbers are replaced by the start caption at the first tick
		// and the end caption at the last value, and the ticks in between stay unlabelled.
		if((startLabel != null) && (endLabel != null)) edgeLabels = true;
		for(int x = firstX; x <= values[6]; x += values[2]) {
			if(edgeLabels) {
				if(x == firstX) font.drawString(startLabel, originX, labelY, 1);
				else if(x == values[6]) font.drawString(endLabel, originX + plotW, labelY, 4);
			} else {
				font.drawNumber(tickX, labelY, x, 1, 2);
			}
			// Clip is widened to the whole drawing area on each pass so tick marks and labels are
			// not cut to the plot rectangle.
			font.graphics.setClip(left, top, width + 1, height + 1);
			font.graphics.drawLine(tickX, tickTop, tickX, tickTop + tickSize);
			tickX += stepX;
		}
			// Разметка оси Y
		int numberX = left + digitWidth * 2 + 1;
		int numberY = originY - stepY - lineHeight / 2;
		int tickLeft = numberX + 1;
		int tickY = originY - stepY;
		int firstY;
		// Like the x axis, a y range starting at 0 puts the first tick and number one step above
		// the origin.
		if(values[5] == 0) firstY = values[3];
		else firstY = values[5];
		for(int y = firstY; y <= values[7]; y += values[3]) {
			font.drawNumber(numberX, numberY, y, 1, 4);
			font.graphics.setClip(left, top, width + 1, height + 1);
			font.graphics.drawLine(tickLeft, tickY, tickLeft + tickSize, tickY);
			numberY -= stepY;
			tickY -= stepY;
		}
			// Оси двойной толщины
		font.graphics.setColor(font.getColor(4));
		font.graphics.setClip(left, top, width + 1, height + 1);
		// Each axis is drawn twice, one pixel apart, to make it two pixels thick.
		font.graphics.drawLine(originX, originY, originX + plotW, originY);
		font.graphics.drawLine(originX - 1, originY + 1, originX + plotW, originY + 1);
		font.graphics.drawLine(originX, originY, originX, originY - plotH);
		font.graphics.drawLine(originX - 1, originY, originX - 1, originY - plotH);
	}
	
	/**
	 * Рисует верхнюю и нижнюю границы.
	 * 
	 * @throws NullPointerException 
	 */
	private void drawLimits() throws NullPointerException {
		
		if(values == null) throw new NullPointerException("valueGl");
		
		// Data units per thousand pixels, scaled by 1000 to keep integer precision. Example:
		// values[1] 5 and yScale 20 give 250, so a level of 12 lands 12*1000/250 = 48 pixels above
		// baseY.
		int yUnit = values[1] * 1000 / yScale;
		int highY = baseY - highLimit * 1000 / yUnit;
		int lowY = baseY - lowLimit * 1000 / yUnit;
		
        font.graphics.setColor(0x00ff0000);
        // Clipped to the plot rectangle, so a limit outside the y range is not visible.
        font.graphics.setClip(plotLeft, plotBottom - plotHeight, plotWidth, plotHeight);
        font.graphics.drawLine(plotLeft, highY, plotLeft + plotWidth, highY);
    	font.graphics.drawLine(plotLeft, lowY, plotLeft + plotWidth, lowY);
	}
	
	/**
	 * Рисует среднее значение.
	 * 
	 * @throws NullPointerException 
	 */
	private void drawAverage() throws NullPointerException {

		if(values == null) throw new NullPointerException("valueGl");
		
		int yUnit = values[1] * 1000 / yScale;
		// Skipped for zero or one point, matching the average caption in drawLabels.
		if(valueCount > 1) {
	        int meanY = baseY - mean * 1000 / yUnit;
	        font.graphics.setColor(0x00239623);
	        font.graphics.setClip(plotLeft, plotBottom - plotHeight, plotWidth, plotHeight);
	    	font.graphics.drawLine(plotLeft, meanY, plotLeft + plotWidth, meanY);
		}
	}
	
	/**
	 * Рисует функциональную кривую по точкам.
	 * 
	 * @throws NullPointerException 
	 */
	private void drawCurve() throws NullPointerException {
		
		if(values == null) throw new NullPointerException("valueGl");
		
		// Same thousandth-unit scaling as for y; x pixels are measured from firstTickX rather than
		// the axis.
		int xUnit = values[0] * 1000 / xScale;
		int yUnit = values[1] * 1000 / yScale;
		
        int px1, py1;
        int px2, py2;
        
        font.graphics.setColor(0x00000000);
        font.graphics.setClip(plotLeft, plotBottom - plotHeight, plotWidth, plotHeight);
        for(int i = 9; i < values.length; i += 2) {
        	// Needs two full pairs from i on to draw a segment; otherwise the loop ends.
        	if((3 + i) >= values.length) break;
        	
        	// The next point is real, so a segment joins point i to point i+2.
        	if((values[i + 2] != 0) || (values[i + 3] != 0)) {
	             px1 = values[i] * 1000 / xUnit + firstTickX;
	             px2 = values[i + 2] * 1000 / xUnit + firstTickX;
	             py1 = baseY - values[i + 1] * 1000 / yUnit;
	             py2 = baseY - values[i + 3] * 1000 / yUnit;
	        	font.graphics.drawLine(px1, py1, px2, py2);
        	} else {
        		// The next pair is the (0,0) terminator; a lone last point is drawn as a single
        		// pixel before stopping.
        		if((values[i] != 0) || (values[i + 1] != 0)) {
		             px1 = values[i] * 1000 / xUnit + firstTickX;
		             py1 = baseY - values[i + 1] * 1000 / yUnit;
		        	font.graphics.drawLine(px1, py1, px1, py1);
        		}
            	break;
        	}
        }
	}
	
	/**
	 * Рисует статистическую информацию.
	 */
	private void drawLabels() {
		
        font.scale = 0;
    	font.drawString(title, (left + width / 2), top + 1, 2);
    	
    	font.drawString(yLabel, left + 1, top + font.lineHeight() + 1, 1);
    	// The average row uses the second-to-last text line of the panel; values[8] is passed
    	// through to drawNumber for every statistic.
    	if((avgLabel != null) && (valueCount > 1)) {
	    	int x = left + 1;
	    	int y = top + height - font.lineHeight() * 2;
	    	int w = font.measureString(avgLabel);
	    	font.drawString(avgLabel, x, y, 1);
	    	x += w + font.charWidth(' ');
	    	font.drawNumber(x, y, this.mean, values[8], 1);
    	}
    	if((minLabel != null) && (maxLabel != null) && (this.valueCount > 0)) {
	    	int x = left + 1;
	    	int y = top + height - font.lineHeight();
	    	int w = font.measureString(minLabel);
	    	font.drawString(minLabel, x, y, 1);
	    	x += w + font.charWidth(' ');
	    	// drawNumber returns the drawn width, which advances x before the max caption.
	    	x += font.drawNumber(x, y, this.minValue, values[8], 1);
	    	x += font.charWidth(' ');
	    	w = font.measureString(maxLabel);
	    	font.drawString(maxLabel, x, y, 1);
	    	x += w + font.charWidth(' ');
	    	font.drawNumber(x, y, this.maxValue, values[8], 1);
    	}
	}
}
