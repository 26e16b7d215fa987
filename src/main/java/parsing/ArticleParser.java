package parsing;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

// An article's HTML parsed with jsoup: its body elements and its plain text.
public class ArticleParser {

    private final Document document;

    private ArticleParser(Document document) {
        this.document = document;
    }

    public static ArticleParser parse(String html) {
        return new ArticleParser(Jsoup.parse(html == null ? "" : html));
    }

    public Element body() {
        return document.body();
    }

    public String text() {
        return document.text();
    }

    public String getText() {
        return text();
    }
}
