package meridian.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import meridian.model.SearchResult;

/**
 * The line of a search row that shows the result's description once its details have loaded.
 */
public class DecoratorView extends TextView {

	public DecoratorView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
	}

	public void setResult(SearchResult result) {
		String text = result.details == null ? "" : result.details.description;
		setText(text);
		setVisibility(text.isEmpty() ? GONE : VISIBLE);
	}
}
