/*
 * Reads and writes id-tagged fields on one Android Parcel, where each field starts with a two-int
 * header: its size, counted from the header start, and then its id. On writing, b(int) opens a
 * field and a() back-patches the size of the open one, so a() must also run after the last field.
 * On reading, a(int) hops from header to header between j and g, and b() starts a nested instance
 * over the same Parcel.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

class b_2 extends a_2 {
    /**
     * Id of the field being written, or -1 before the first b(int) call.
     */
    private int i = -1;
    private final int g;
    /**
     * Maps each written field id to the Parcel position of its header, so a() can return there to
     * fill in the size.
     */
    private final SparseIntArray d = new SparseIntArray();
    private int k = -1;
    /**
     * Position of the next header to read; a(int) adds each field's size to it.
     */
    private int j = 0;
    private final int f;
    private final Parcel e;
    private final String h;

    b_2(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new a.d.a_2<String, Method>(), new a.d.a_2<String, Method>(), new a.d.a_2<String, Class>());
    }

    private b_2(Parcel p, int offset, int end, String prefix, a.d.a_2<String, Method> readCache, a.d.a_2<String, Method> writeCache, a.d.a_2<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.e = p;
        this.f = offset;
        this.g = end;
        this.j = this.f;
        this.h = prefix;
    }

    @Override
    protected a_2 b() {
        Parcel parcel = this.e;
        int dataPosition = parcel.dataPosition();
        int i = this.j;
        // If no header has been read yet, the child may run to this instance's end g; otherwise it
        // ends at j.
        if (i == this.f) {
            i = this.g;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.h);
        sb.append("  ");
        return new b_2(parcel, dataPosition, i, sb.toString(), this.a, this.b, this.c);
    }

    /**
     * Writes the size of the field that is currently open into its header.
     */
    @Override
    public void a() {
        int i = this.i;
        if (i >= 0) {
            int dataPosition = this.d.get(i);
            int dataPosition2 = this.e.dataPosition();
            this.e.setDataPosition(dataPosition);
            // The size counts from the header start, including the size int itself. With the
            // header at 100 and the current position at 120, it writes 20, which is exactly what
            // a(int) adds to j to reach the next header.
            this.e.writeInt(dataPosition2 - dataPosition);
            this.e.setDataPosition(dataPosition2);
        }
    }

    @Override
    public boolean d() {
        return this.e.readInt() != 0;
    }

    @Override
    public byte[] e() {
        int readInt = this.e.readInt();
        if (readInt < 0) {
            return null;
        }
        byte[] bArr = new byte[readInt];
        this.e.readByteArray(bArr);
        return bArr;
    }

    @Override
    protected CharSequence f() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override
    public int g() {
        return this.e.readInt();
    }

    @Override
    public <T extends Parcelable> T h() {
        return this.e.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String i() {
        return this.e.readString();
    }

    @Override
    public void a(boolean val) {
        this.e.writeInt(val ? 1 : 0);
    }

    @Override
    public void a(byte[] b) {
        if (b != null) {
            this.e.writeInt(b.length);
            this.e.writeByteArray(b);
            return;
        }
        this.e.writeInt(-1);
    }

    @Override
    protected void a(CharSequence val) {
        TextUtils.writeToParcel(val, this.e, 0);
    }

    @Override
    public void c(int val) {
        this.e.writeInt(val);
    }

    @Override
    public void a(Parcelable val) {
        this.e.writeParcelable(val, 0);
    }

    @Override
    public void a(String val) {
        this.e.writeString(val);
    }

    /**
     * Skips forward through the field headers until the requested field id is reached.
     */
    @Override
    public boolean a(int fieldId) {
        while (true) {
            if (this.j >= this.g) {
                break;
            }
            int i = this.k;
            if (i == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings, not numbers. With k 10 and fieldId 9, "10"
            // sorts before "9", so the next header is read; with k 2 and fieldId 10, the loop
            // stops.
            if (String.valueOf(i).compareTo(String.valueOf(fieldId)) <= 0) {
                this.e.setDataPosition(this.j);
                int readInt = this.e.readInt();
                this.k = this.e.readInt();
                this.j += readInt;
            } else {
                break;
            }
        }
        // Also catches a match found on the last header before g, where the loop ends without its
        // own check.
        if (this.k != fieldId) {
            return false;
        }
        return true;
    }

    @Override
    public void b(int fieldId) {
        // Must run before i is replaced, so the size patch lands on the previous field.
        a();
        this.i = fieldId;
        this.d.put(fieldId, this.e.dataPosition());
        c(0);
        c(fieldId);
    }
}
