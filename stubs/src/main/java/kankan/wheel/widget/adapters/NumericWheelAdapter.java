// Stand-in for the kankan Android wheel widget: the items min..max of a wheel, the given current one in full colour.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class NumericWheelAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final int current;
	private final String format;
	private int itemResource;
	private int itemTextResource;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, int current) {
		this(context, minValue, maxValue, current, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, int current, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.current = current;
		this.format = format;
	}

	/** Layout of one item; without it an item is a plain TextView. */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/** Id of the TextView in the item layout; without it the item layout is the TextView. */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		int value = minValue + index;
		return format == null ? Integer.toString(value) : String.format(Locale.US, format, value);
	}

	public View getItem(int index) {
		View view = itemResource == 0 ? new TextView(context)
				: LayoutInflater.from(context).inflate(itemResource, null);
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		if (index != current)
			text.setTextColor(text.getTextColors().withAlpha(0x80));
		return view;
	}
}
