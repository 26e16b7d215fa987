/*
 * Mutable record of where a reader is in one document and how it is marked. It holds page number,
 * vertical scroll offset, page count, title and subtitle, plus favorite, read and locked flags.
 * Numbers default to 0, flags to false and strings to null until set, and no value is
 * range-checked.
 */
package pdf.pages;

public class ReadingState {
	
	private int pageNumber;
	private int scrollY;
	private int pageCount;
	private boolean favorite;
	private boolean read;
	private boolean locked;
	private String title;
	private String subtitle;
	
	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getScrollY() {
		return scrollY;
	}

	public int getPageCount() {
		return pageCount;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isRead() {
		return read;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
