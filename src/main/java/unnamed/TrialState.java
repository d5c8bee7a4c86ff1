/*
 * Holds four user settings plus flags, a stored day and a status counter in one short array, and
 * tracks which settings changed. The status starts at 135 and checkDate lowers it by 9 for each
 * day between the stored date and today. populate fills a form with one item per setting in index
 * order, and readBack copies items back by the same order, so both must keep that order.
 */
package unnamed;

import java.util.Calendar;

public final class TrialState {
	public short[] values = new short[9];
	private boolean[] changed = new boolean[values.length];
	/**
	 * Slots 4..8 hold flags, year, month (Calendar zero-based), day and status; slots 0..3 are the
	 * settings.
	 */
	private final int statusIndex = values.length - 1;
	private final int dayIndex = values.length - 2;
	private final int monthIndex = values.length - 3;
	private final int yearIndex = values.length - 4;
	private final int flagsIndex = values.length - 5;
	private Calendar calendar;
	private GameScreen strings;
	
	public TrialState(GameScreen strings) {
		this.strings = strings;
	}
	
	/**
	 * Reading a setting clears its changed mark; indices outside 0..3 yield 0.
	 */
	public final int valueAt(int n) throws IndexOutOfBoundsException {
		int value = 0;
		if((n >= 0) && (n < 4)) {
			value = values[n];
			changed[n] = false;
		} else {
			new IndexOutOfBoundsException();
		}
		return value;
	}
	
	public final boolean isChanged(int n) throws IndexOutOfBoundsException {
		boolean result = false;
		if((n >= 0) && (n < values.length)) {
			result = changed[n];
		} else {
			new IndexOutOfBoundsException();
		}
		return result;
	}
	
	public final void initDefaults() {
		int start;
		int stored;

		values[0] = 4;
		values[1] = 12;
		values[2] = 33;
		values[3] = 133;
		setFlag(1, true);
		setFlag(2, false);
		calendar = Calendar.getInstance();
		values[yearIndex] = (short)calendar.get(Calendar.YEAR);
		values[monthIndex] = (short)calendar.get(Calendar.MONTH);
		values[dayIndex] = (short)calendar.get(Calendar.DAY_OF_MONTH);
		start = daysSince(1, 5, 2008);
		stored = daysSince(values[dayIndex], values[monthIndex], 
				values[yearIndex]); 
		// More than 31 days past the fixed reference day starts the status negative, which also
		// stops checkDate from updating.
		if((stored - start) > 31) values[statusIndex] = -9;
		else values[statusIndex] = 135;
	}
	
	public final boolean checkDate() {
		int cur, stored;
		int curDay, curMonth, curYear;
		boolean dateChanged = false;
		// Only a non-negative status is counted down and its date refreshed.
		if (values[statusIndex] >= 0) {
			calendar = Calendar.getInstance();
			curDay = calendar.get(Calendar.DAY_OF_MONTH);
			curMonth = calendar.get(Calendar.MONTH);
			curYear = calendar.get(Calendar.YEAR);
			cur = daysSince(curDay, curMonth, curYear);
			stored = daysSince(values[dayIndex], values[monthIndex], 
					values[yearIndex]);
			if (cur != stored) {
				// Example: status 135 and two days' difference give 135 - 18 = 117; the direction
				// of the difference is ignored.
				values[statusIndex] -= Math.abs(cur - stored) * 9;
				values[dayIndex] = (short)curDay;
				values[monthIndex] = (short)curMonth;
				values[yearIndex] = (short)curYear;
				dateChanged = true;
			}
		}
		return dateChanged;
	}
	
	public final boolean hasFlag(int flag) {
		boolean result = false;
		// True when any bit of flag is set in the flags slot.
		if(((int)values[flagsIndex] & flag) > 0) result = true;
		
		return result;
	}
	
	public final void setFlag(int flag, boolean enable) {
		if(enable) values[flagsIndex] |= flag;
		else values[flagsIndex] &= ~flag;
	}
	
	public final void populate(ItemList form) {
		ItemSlot slot;
		ChoiceGroup group;
		String label;
		String[] choices;
		int bit = 1;
		
		form.clear();
		choices = new String[3];
		label = strings.getString(12);
		choices[0] = strings.getString(79);
		choices[1] = strings.getString(80);
		choices[2] = strings.getString(81);
		group = new ChoiceGroup(label, 1, choices, null);
		// Selects the choice for the lowest set bit among the first three; default 4 selects the
		// third choice.
		for(int i = 0; i < choices.length; i++) {
			if(((int)values[0] & bit) > 0) {
				group.setSelected(i, true);
				break;
			}
			bit <<= 1;
		}
		form.addItem(group);
		label = strings.getString(83);
		// Slot ranges are 0–24, 0–133 and 0–300 for settings 1, 2 and 3.
		slot = new ItemSlot(label, true, 0, 24, values[1]);
		slot.label = strings.getString(84);
		form.addItem(slot);
		label = strings.getString(13);
		slot = new ItemSlot(label, true, 0, 133, values[2]);
		slot.label = strings.getString(15);
		slot.setDivisor(10);
		form.addItem(slot);
		label = strings.getString(14);
		slot = new ItemSlot(label, true, 0, 300, values[3]);
		slot.label = strings.getString(15);
		slot.setDivisor(10);
		form.addItem(slot);
	}
	
	public final void readBack(ItemList form) {
		int value;
		Item item;
		// Item k maps to values[k], so at most the four setting slots are written.
		int i = Math.min(form.getItemCount(), 4);
		for(int k = 0; k < i; k++) {
			item = form.getItem(k);
			if(item instanceof ChoiceGroup) {
				value = packFlags((ChoiceGroup)item);
				changed[k] = (value != (int)values[k]);
				values[k] = (short)value;
			} else if(item instanceof ItemSlot) {
				value = ((ItemSlot)item).value;
				changed[k] = (value != (int)values[k]);
				values[k] = (short)value;
			}
		}
	}
	
	private int daysSince(int d, int m, int y) {
		// Counts whole years, every fourth as 366 days, then adds the lengths of months before m
		// from getMonthDays, then the day.
		int result = (y - 1) / 4 * 366 + (y - 1 - (y - 1) / 4) * 365;
		for (int i = 0; i < 12; i++) {
			if (m > i) {
				result += strings.party.getMonthDays(i, y);
			} else {
				break;
			}
		}
		result += d;
		return result;
	}
	
	private static int packFlags(ChoiceGroup group) {
		int value = 0;
		int bit = 1;
		// Bit i is set for each selected choice i. Example: only the third selected gives 4.
		for (int i = 0; i < group.count; i++) {
			if (group.isSelected(i)) {
				value |= bit;
			} else {
				value &= ~bit;
			}
			bit <<= 1;
		}
		return value;
	}
}
