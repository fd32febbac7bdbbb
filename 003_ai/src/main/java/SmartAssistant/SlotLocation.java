package SmartAssistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Location slot value (slot_struct 2).
 */
public final class SlotLocation extends JceStruct {
    /** text as it appears in the query */
    public String original_text = "";
    /** country */
    public String country = "";
    /** province */
    public String province = "";
    /** city */
    public String city = "";
    /** district */
    public String district = "";
    /** town */
    public String town = "";
    /** street */
    public String street = "";
    /** name of the place */
    public String title = "";
    /** latitude */
    public double latitude = 0;
    /** longitude */
    public double longitude = 0;
    /** LBS key data */
    public byte[] vLBSKeyData = null;

    public SlotLocation() {

    }

    /**
     * The key data array is kept as given, not copied, so later changes to it change what writeTo
     * sends.
     */
    public SlotLocation(String original_text, String country, String province, String city, String district, String town, String street, String title, double latitude, double longitude, byte[] vLBSKeyData) {
        this.original_text = original_text;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.town = town;
        this.street = street;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vLBSKeyData = vLBSKeyData;
    }

    /**
     * Strings and the key data are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.original_text) {
            _os.write(original_text, 0);
        }
        if (null != this.country) {
            _os.write(country, 1);
        }
        if (null != this.province) {
            _os.write(province, 2);
        }
        if (null != this.city) {
            _os.write(city, 3);
        }
        if (null != this.district) {
            _os.write(district, 4);
        }
        if (null != this.town) {
            _os.write(town, 5);
        }
        if (null != this.street) {
            _os.write(street, 6);
        }
        if (null != this.title) {
            _os.write(title, 7);
        }
        // Latitude and longitude are always written, so an unset 0, 0 cannot be told from a real
        // point at 0, 0.
        _os.write(latitude, 8);
        _os.write(longitude, 9);
        // Null key data is left out, but an empty array is still written as tag 10.
        if (null != this.vLBSKeyData) {
            _os.write(vLBSKeyData, 10);
        }
    }

    /**
     * All tags are optional. The key data is read with its current value as the default, so no
     * shared array is handed out when tag 10 is absent.
     */
    public void readFrom(JceInputStream _is) {
        // The eight string tags, 0 to 7, come first, in the order writeTo emits them.
        this.original_text = _is.readString(0, false);
        this.country = _is.readString(1, false);
        this.province = _is.readString(2, false);
        this.city = _is.readString(3, false);
        this.district = _is.readString(4, false);
        this.town = _is.readString(5, false);
        this.street = _is.readString(6, false);
        this.title = _is.readString(7, false);
        // Coordinates pass their current values as defaults, so a reused object keeps old
        // coordinates when tags 8 and 9 are absent.
        this.latitude = _is.read(latitude, 8, false);
        this.longitude = _is.read(longitude, 9, false);
        this.vLBSKeyData = _is.read(vLBSKeyData, 10, false);
    }
}
