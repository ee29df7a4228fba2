/*
 * Static string-building and small arithmetic helpers with no shared state; each method works only
 * on its arguments. Void builder helpers append into the caller's StringBuilder. Those returning
 * String return everything the builder holds, including earlier content. Those returning
 * StringBuilder leave the chain open, as PayloadEvent.toString does with newBuilder. Objects such
 * as Fragment or File are added through toString, and null values become the text null.
 */
package app.broadcast;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.database.Database;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Shared string-building and small utility helpers.
 */
public class TextHelper {

    /**
     * Puts run in order and each int is boxed to Integer, so equal keys keep the later value: if
     * str equals str3, the map ends with i3 under that key.
     */
    public static void putIntEntries(int i, HashMap map, String str, int i2, String str2, int i3, String str3, int i4, String str4) {
        map.put(str, i);
        map.put(str2, i2);
        map.put(str3, i3);
        map.put(str4, i4);
    }

    public static void concatFragment(String prefix, Fragment fragment) {
        String str = prefix + fragment;
    }

    public static void broadcastAction(String action, LocalBroadcastManager localBroadcastManager) {
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    public static void appendWithChar(StringBuilder sb, String str, char c, String str2) {
        sb.append(str);
        sb.append(c);
        sb.append(str2);
    }

    public static void appendWithLong(StringBuilder sb, String str, long j, String str2) {
        sb.append(str);
        sb.append(j);
        sb.append(str2);
    }

    public static void appendStrings(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }

    /**
     * The id is appended straight after the prefix: prefix "SELECT * FROM t WHERE id=" with id 42
     * runs "SELECT * FROM t WHERE id=42".
     */
    public static Cursor rawQueryWithId(String prefix, long id, Database db) {
        return db.rawQuery(prefix + id);
    }

    public static Bundle createStringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * The parcel is recycled after the binder is read, so the caller must not touch the parcel
     * again once this returns.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return asInterface;
    }

    /**
     * i counts back from the end: 1 gives the last element and size gives the first. An i of 0 or
     * more than size makes List.get throw IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List list, int i) {
        return list.get(list.size() - i);
    }

    /**
     * The leading int is only the builder's initial capacity, not text: buildString(16, "page ",
     * 3) returns "page 3". A negative capacity throws NegativeArraySizeException, here and in the
     * other capacity-taking helpers.
     */
    public static String buildString(int i, String str, int i2) {
        return new StringBuilder(i).append(str).append(i2).toString();
    }

    public static String buildMixedString(int i, String str, int i2, String str2, int i3) {
        return new StringBuilder(i).append(str).append(i2).append(str2).append(i3).toString();
    }

    /**
     * interpolate(5, 2, 3, 1) gives (5 - 2) * 3 + 1 = 10.
     */
    public static float interpolate(float a, float x, float b, float y) {
        return (a - x) * b + y;
    }

    /**
     * Integer division truncates after the multiply: scaleInt(7, 3, 2, 1) gives 21 / 2 + 1 = 11. A
     * c of 0 throws ArithmeticException.
     */
    public static int scaleInt(int a, int b, int c, int d) {
        return (a * b) / c + d;
    }

    public static String buildPair(int i, String str, String str2) {
        return new StringBuilder(i).append(str).append(str2).toString();
    }

    public static String buildTriple(int i, String str, String str2, String str3) {
        return new StringBuilder(i).append(str).append(str2).append(str3).toString();
    }

    /**
     * Adapter, layout manager and context are appended by toString, or as null when unset. The
     * result includes whatever sb held before, and a null recyclerView throws.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    public static String appendExceptionMessage(IOException iOException, StringBuilder sb) {
        sb.append(iOException.getMessage());
        return sb.toString();
    }

    public static String concatInt(String str, int i) {
        return str + i;
    }

    public static String concatLong(String str, long j) {
        return str + j;
    }

    public static String concatLongBetween(String str, long j, String str2) {
        return str + j + str2;
    }

    public static String concatFragmentBetween(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatFileBetween(String str, File file, String str2) {
        return str + file + str2;
    }

    public static String concatStrings(String str, String str2) {
        return str + str2;
    }

    /**
     * A bitmap of width 200 with scaledWidth 300 and divisor 2 gives (300 - 200) / 2 = 50. A wider
     * bitmap gives a negative offset, and a divisor of 0 throws ArithmeticException.
     */
    public static int computeBitmapOffset(Bitmap bitmap, int scaledWidth, int divisor) {
        return (scaledWidth - bitmap.getWidth()) / divisor;
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendLongAndString(StringBuilder sb, long j, String str) {
        sb.append(j);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendThreeStrings(StringBuilder sb, String str, String str2, String str3) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    public static StringBuilder newBuilderWithFour(int i, String str, String str2, String str3, String str4) {
        return new StringBuilder(i).append(str).append(str2).append(str3).append(str4);
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilderWithIntSuffix(String str, int i, String str2) {
        return new StringBuilder().append(str).append(i).append(str2);
    }

    public static StringBuilder newBuilderWithLong(String str, long j, String str2) {
        return new StringBuilder().append(str).append(j).append(str2);
    }

    public static StringBuilder newBuilderPair(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    /**
     * String.valueOf maps null to the text null, so lengthPlus(null, 10) is 14 instead of
     * throwing.
     */
    public static int lengthPlus(String str, int i) {
        return String.valueOf(str).length() + i;
    }

    public static StringBuilder newBuilderTriple(String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    public static StringBuilder appendText(StringBuilder sb, String str) {
        return sb.append(str);
    }

    public static StringBuilder appendString(StringBuilder sb, String str, String str2) {
        return sb.append(str).append(str2);
    }

    public static StringBuilder newBuilderFive(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder().append(str).append(str2).append(str3).append(str4).append(str5);
    }
}
