/**
 * A news source: the description shown in the list and the link of its RSS feed.
 */
public class NewsSource {
    private String description;
    private String link;

    public NewsSource(String description, String link) {
        this.description = description;
        this.link = link;
    }

    public String getDescription() { return description; }

    public String getLink() { return link; }
}
