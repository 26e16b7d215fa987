/*
 * Mutable holder for a book's descriptive metadata and its list of Item entries. Every text field
 * starts as an empty string, so a getter returns "" rather than null until its setter runs.
 * Setters store values as given, with no checks or synchronization.
 */
package pdf.pages;

import com.evrorex.maglibrary.pdf.Item;

import java.util.ArrayList;

public class BookInfo {

	/**
	 * Each String field defaults to "", so reading one before it is set yields an empty string.
	 * Passing null to a setter replaces that default with null.
	 */
	private String subject="";
    private String publisher="";
    private String category="";
    private String language="";
    private String description="";
    private String keywords="";
    private String coverUrl="";
    private String releaseDate="";
    private String edition="";
    private String author="";
    private String isbn="";
    private String rating = "";
	/**
	 * Starts as an empty, non-null list. getItems hands out this same list object, so a caller
	 * that adds or removes entries changes this BookInfo directly.
	 */
	private ArrayList<Item> items = new ArrayList<>();
	private String genre = "";
	private String tags = "";
	private String series = "";
    private String summary = "";
	private String version = "";
	private String region = "";
	private String format = "";
	private String price = "";

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getAuthor() {
		return author;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	/**
	 * Returns the stored list itself, not a copy. It returns null only if setItems was given null.
	 */
	public ArrayList<Item> getItems() {
		return items;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

    public String getVersion() {
        return version;
    }

    public String getSummary() {
        return summary;
    }

	public String getEdition() {
		return edition;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	/**
	 * Keeps the caller's list reference as is. Later changes the caller makes to that list are
	 * visible through getItems, and a null argument makes getItems return null.
	 */
	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


	public void setRegion(String region) {
		this.region = region;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}

}
