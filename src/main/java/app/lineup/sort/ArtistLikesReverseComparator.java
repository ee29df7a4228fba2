package app.lineup.sort;

import com.bridania.master.model.Artist;

import java.util.Comparator;

public final class ArtistLikesReverseComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Artist artist1 = (Artist) o1;
        Artist artist2 = (Artist) o2;
        // Reverse of the likes comparator, lowest likes first, with the same cast on the
        // difference.
        return (int) (artist1.getLikes() - artist2.getLikes());
    }
}
