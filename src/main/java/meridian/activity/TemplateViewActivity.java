/*
 * Shows an app template in a TemplateViewFragmentLegacy. When the intent names the template by
 * file, onCreate first puts the matching template's id and a "<kind>=<kindId>" query on the
 * activity's own intent.
 */
package meridian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import meridian.model.AppSession;
import meridian.model.TemplateDefinition;

/**
 * Shows one of the app's HTML templates in a {@link TemplateViewFragmentLegacy}.
 */
public class TemplateViewActivity extends FragmentActivity {

	public static final String EXTRA_QUERY = "meridian.TemplateQuery";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSession session = AppSession.getSession(this);
		// A template named by its file and a "<kind>=<kindId>" query (PageActivity, IntentFactory).
		Intent intent = getIntent();
		String name = intent.getStringExtra("meridian.TemplateName");
		if (name != null) {
			for (TemplateDefinition template : session.templates.values()) {
				// When several template paths end with the name, the last one visited wins.
				if (template.getPath().endsWith(name)) {
					intent.putExtra("meridian.TemplateId", template.id);
				}
			}
			// Example: kind "placemark" and id "p3" give "placemark=p3".
			intent.putExtra(EXTRA_QUERY, intent.getStringExtra("meridian.TemplateKind") + "="
					+ intent.getStringExtra("meridian.TemplateKindId"));
		}
		// On recreation the fragment manager restores the fragment, so it is added only the first
		// time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new TemplateViewFragmentLegacy()).commit();
		}
	}
}
