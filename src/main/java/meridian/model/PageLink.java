package meridian.model;

/**
 * A link to a {@link Page}: its id and title.
 */
public class PageLink {

	public final String id;
	public final String title;

	public PageLink(Page page) {
		id = page.id;
		title = page.title;
	}
}
