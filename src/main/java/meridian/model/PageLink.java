package meridian.model;

/**
 * A link to a {@link Page}: its id.
 */
public class PageLink {

	public final String id;

	public PageLink(Page page) {
		id = page.id;
	}
}
