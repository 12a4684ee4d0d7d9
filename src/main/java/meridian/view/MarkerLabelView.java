/*
 * Draws a compact map label in a custom view: a rounded rectangle filled with the given colour, an
 * optional icon at the left and white 12 sp text. onMeasure sizes the view to its content and
 * ignores the parent's specs. onDraw centres the icon and the text vertically inside that box.
 */
package meridian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A marker label: an icon and a text in white on a rounded rectangle of the tint colour, sized to
 * its content whatever the measure spec.
 */
public class MarkerLabelView extends View {

	private final String text;
	private final Drawable icon;
	private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int padding;

	public MarkerLabelView(Context context, String text, Drawable icon, int color) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// A null text becomes empty, so measuring and drawing never see null.
		this.text = text == null ? "" : text;
		this.icon = icon;
		padding = (int) (4 * density);
		background.setColor(color);
		label.setColor(Color.WHITE);
		label.setTextSize(12 * density);
	}

	private int iconSize() {
		// Counts the icon's width plus one padding gap between icon and text, or nothing when
		// there is no icon.
		return icon == null ? 0 : icon.getIntrinsicWidth() + padding;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ascent is negative, so this is the full line height of the text.
		int textHeight = (int) Math.ceil(label.descent() - label.ascent());
		int height = Math.max(textHeight, icon == null ? 0 : icon.getIntrinsicHeight());
		// Example: padding 4, icon 24 px wide and text 50 px wide give 28 + 50 + 8 = 86 px.
		setMeasuredDimension(iconSize() + (int) Math.ceil(label.measureText(text)) + 2 * padding, height + 2 * padding);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, background);
		if (icon != null) {
			int top = (height - icon.getIntrinsicHeight()) / 2;
			icon.setBounds(padding, top, padding + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
			icon.draw(canvas);
		}
		// Centres the text box vertically. With height 22, ascent -11 and descent 3, the baseline
		// is (22 - 3 + 11) / 2 = 15, so the text spans 4 to 18.
		float baseline = (height - label.descent() - label.ascent()) / 2;
		canvas.drawText(text, padding + iconSize(), baseline, label);
	}
}
