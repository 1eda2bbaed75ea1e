/*
 * Stand-in for the request of the artist image fetcher (see fetcher.ArtistImageFetcher): the
 * artist's name to look up.
 */
package fetcher.request;

public class ArtistImageRequest {

    private final String artistName;

    public ArtistImageRequest(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }
}
