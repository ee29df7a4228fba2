/*
 * Orders artists by likes, highest first, because artist2 minus artist1 is negative when artist1
 * has more: 10 against 4 gives -6.
 */
package app.lineup.sort;

import com.bridania.master.model.Artist;

import java.util.Comparator;

public final class ArtistLikesComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Artist artist1 = (Artist) o1;
        Artist artist2 = (Artist) o2;
        return (int) (artist2.getLikes() - artist1.getLikes());
    }
}
