/*
 * Wraps the JSON text of one restaurant record and exposes its fields as display-ready values.
 * Every getter parses the stored text anew and follows a fixed key path. On a JSON failure it
 * returns an empty string, 0 or false instead of throwing, so callers cannot tell a missing field
 * from an empty one. Array fields are joined with ", ". The opening-hours getters combine the
 * businesshours object with localized strings from the application context and with
 * StringToolkit's day and hour formatting. Parceling carries only the raw text, so a restored copy
 * answers every getter the same way.
 */
package com.fendalio.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fendalio.R;
import com.fendalio.managers.ResourcesManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant implements Parcelable {

    /**
     * The only state is the raw JSON object text, set only by the constructors. Nothing parsed is
     * cached, so each getter call pays for a full parse of the whole record.
     */
    private String restJText = "";

    public Restaurant(String restJText) {
        this.restJText = restJText;
    }

    /**
     * Restores an instance from a parcel by reading back the single string that writeToParcel
     * wrote; the read must stay in step with that write.
     */
    private Restaurant(Parcel in) {
        restJText = in.readString();
    }

    /**
     * Returns the nid value as text, or an empty string when the text does not parse or the key is
     * missing.
     */
    public String getNid() {
        String nid = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            nid = jObj.getString("nid");

            // A value whose text is "null" is treated like an absent one, so callers only ever
            // need to test for an empty string. The other plain string getters below apply the
            // same rule.
            if (nid == null || nid.equals("null"))
                nid = "";
        } catch (JSONException ex) {

        }

        return nid;
    }

    public String getName() {
        String name = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            name = jObj.getString("title");

            if (name == null || name.equals("null"))
                name = "";
        } catch (JSONException ex) {

        }

        return name;
    }

    /**
     * Walks the nested keys field_main_image, images, app_restaurant_teaser and then path; if any
     * level is missing, the result is an empty string.
     */
    public String getTeaserImage() {
        String image = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_main_image");
            jObj = jObj.getJSONObject("images");
            jObj = jObj.getJSONObject("app_restaurant_teaser");
            image = jObj.getString("path");

            if (image == null || image.equals("null"))
                image = "";
        } catch (JSONException ex) {

        }

        return image;
    }

    /**
     * Same key chain as getTeaserImage, but through the app_restaurant_full entry.
     */
    public String getFullImage() {
        String image = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_main_image");
            jObj = jObj.getJSONObject("images");
            jObj = jObj.getJSONObject("app_restaurant_full");
            image = jObj.getString("path");

            if (image == null || image.equals("null"))
                image = "";
        } catch (JSONException ex) {

        }

        return image;
    }

    /**
     * Reads path from the nested icon object.
     */
    public String getIcon() {
        String icon = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("icon");
            icon = jObj.getString("path");

            if (icon == null || icon.equals("null"))
                icon = "";
        } catch (JSONException ex) {

        }

        return icon;
    }

    public String getTrackingName() {
        String trackingName = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            trackingName = jObj.getString("tracking_name");

            if (trackingName == null || trackingName.equals("null"))
                trackingName = "";
        } catch (JSONException ex) {

        }

        return trackingName;
    }

    /**
     * Joins the field_gastronomy_type array with ", " between items and nothing after the last, so
     * ["Cafe","Bar"] gives "Cafe, Bar". An empty or missing array gives an empty string.
     */
    public String getType() {
        String type = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            JSONArray jArr = jObj.getJSONArray("field_gastronomy_type");

            for (int i = 0; i < jArr.length(); i++) {
                type += jArr.getString(i);

                if (i != jArr.length() - 1)
                    type += ", ";
            }
        } catch (JSONException ex) {
            // A failure part way through the loop discards the partial text, so a truncated list
            // is never returned.
            type = "";
        }

        return type;
    }

    public String getCity() {
        String city = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            city = jObj.getString("field_locality");

            if (city == null || city.equals("null"))
                city = "";
        } catch (JSONException ex) {

        }

        return city;
    }

    public String getDistrict() {
        String district = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            district = jObj.getString("field_district");

            if (district == null || district.equals("null"))
                district = "";
        } catch (JSONException ex) {

        }

        return district;
    }

    /**
     * Same joining rule as getType, applied to field_gastronomy_cuisine_region.
     */
    public String getCuisineRegion() {
        String cuisineRegion = "";
        try {
            JSONObject json = new JSONObject(restJText);
            JSONArray cuisineRegions = json.getJSONArray("field_gastronomy_cuisine_region");
            for (int index = 0; index < cuisineRegions.length(); index++) {
                cuisineRegion += cuisineRegions.getString(index);
                if (index != (cuisineRegions.length() - 1))
                    cuisineRegion += ", ";
            }
        } catch (JSONException e) {
            cuisineRegion = "";
        }
        return cuisineRegion;
    }

    /**
     * Returns 0 when the coordinates object or its lat key is missing or holds no number (null or
     * empty), so 0 cannot be told apart from a real zero coordinate.
     */
    public double getLat() {
        double lat = 0;

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_geo_coordinates");
            String sLat = jObj.getString("lat");
            lat = Double.parseDouble(sLat);
        } catch (JSONException | NumberFormatException ex) {

        }

        return lat;
    }

    /**
     * Reads the key "lon"; returns 0 when it is missing or holds no number, as getLat does.
     */
    public double getLng() {
        double lng = 0;

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_geo_coordinates");
            String sLng = jObj.getString("lon");
            lng = Double.parseDouble(sLng);
        } catch (JSONException | NumberFormatException ex) {

        }

        return lng;
    }

    /**
     * Formats the integer distance field, which the unit labels treat as meters, with a comma as
     * the decimal mark. A missing or non-integer value gives an empty string.
     */
    public String getDistance() {
        String distance = "";

        try {
            JSONObject jObj = new JSONObject(restJText);

            // Values of 1000 or more are shown in km with one decimal, truncated rather than
            // rounded: 1567 / 100 = 15, then 15 / 10.0 = 1.5, giving "1,5 km". A value of 2000
            // gives "2,0 km", and 850 stays "850 m".
            if ((jObj.getInt("distance") / 1000) >= 1)
                distance = "" + ((jObj.getInt("distance") / 100) / 10.0) + " km";
            else
                distance = "" + jObj.getInt("distance") + " m";

            // Runs after both branches, but only the km text can contain a dot to replace.
            distance = distance.replace('.', ',');
        } catch (JSONException ex) {

        }

        return distance;
    }

    public String getAddress() {
        String address = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            address = jObj.getString("field_address");

            if (address == null || address.equals("null"))
                address = "";
        } catch (JSONException ex) {

        }

        return address;
    }

    public String getTelephone() {
        String telephone = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            telephone = jObj.getString("field_telephone");

            if (telephone == null || telephone.equals("null"))
                telephone = "";
        } catch (JSONException ex) {

        }

        return telephone;
    }

    public String getSite() {
        String site = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            site = jObj.getString("field_website");

            if (site == null || site.equals("null"))
                site = "";
        } catch (JSONException ex) {

        }

        return site;
    }

    public String getEmail() {
        String email = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            email = jObj.getString("field_email");

            if (email == null || email.equals("null"))
                email = "";
        } catch (JSONException ex) {

        }

        return email;
    }

    public String getDescription() {
        String description = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            description = jObj.getString("body");

            if (description == null || description.equals("null"))
                description = "";
        } catch (JSONException ex) {

        }

        return description;
    }

    /**
     * Reads status from the nested businesshours object.
     */
    public String getStatus() {
        String status = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("businesshours");
            status = jObj.getString("status");

            if (status == null || status.equals("null"))
                status = "";
        } catch (JSONException ex) {

        }

        return status;
    }

    /**
     * Returns false when businesshours is missing, because the exception is caught. It also
     * returns false when open_today is missing or JSON null, since isNull covers both cases.
     * getBoolean is therefore reached only for a present value.
     */
    public boolean isOpenToday() {
        boolean result = false;

        try {
            JSONObject jObj = new JSONObject(restJText);

            if (!jObj.getJSONObject("businesshours").isNull("open_today")) {
                jObj = jObj.getJSONObject("businesshours");
                result = jObj.getBoolean("open_today");
            }
        } catch (JSONException ex) {

        }

        return result;
    }

    /**
     * Builds one line from the localized today label followed by every days entry whose day number
     * matches today. When no entry matches, the localized closed string follows the label instead.
     */
    public String getCurrentDayHours() {
        String hours = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("businesshours");
            JSONArray day = jObj.getJSONArray("days");

            hours += ResourcesManager.getInstance().getApplicationContext().getString(R.string.today) + ": ";

            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives 0 for
            // Sunday through 6 for Saturday, the numbering compared with each entry's day field.
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            int count = 0;

            for (int i = 0; i < day.length(); i++) {
                JSONObject obj  = day.getJSONObject(i);
                int nDay = Integer.parseInt(obj.getString("day"));

                if (nDay == currentDay) {
                    // Multiple slots on the same day are separated by " / ". Each slot already
                    // ends in a space, so "9:00 - 14:00  / 18:00 - 22:00 " is the result for two
                    // slots.
                    if (count >= 1)
                        hours += " / ";

                    hours += StringToolkit.setHourFormat(obj.getString("starthours")) + " - " + StringToolkit.setHourFormat(obj.getString("endhours")) + " ";
                    count++;
                }
            }

            if (count == 0)
                hours += ResourcesManager.getInstance().getApplicationContext().getString(R.string.close);
        } catch (JSONException ex) {
            // Any JSON failure, such as a missing businesshours or days key, discards the partial
            // text, including the today label.
            hours = "";
        }

        return hours;
    }

    /**
     * Returns seven HTML lines joined by <br>, Monday first and Sunday last. Each line reads "day
     * name: start - end", with later slots appended after " / ". Closed days show the localized
     * closed string, and today's name is wrapped in a colored font tag.
     */
    public String getHours() {
        String hours = "";

        try {
            Context ctx = ResourcesManager.getInstance().getApplicationContext();
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("businesshours");
            JSONArray day = jObj.getJSONArray("days");

            Calendar calendar = Calendar.getInstance();
            int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            // Holds one entry per day number, from 0 (Sunday) to 6 (Saturday), matching the
            // numbering of currentDay. Each entry's day field is used directly as the index.
            String[] text = new String[7];

            // Starting every entry as empty text lets the loop below tell a day's first slot,
            // which gets the name prefix, apart from later slots.
            for (int i = 0; i < text.length; i++)
                text[i] = "";

            for (int i = 0; i < day.length(); i++) {
                JSONObject obj = day.getJSONObject(i);

                int nDay = Integer.parseInt(obj.getString("day"));
                String startHour = obj.getString("starthours");
                String endHour = obj.getString("endhours");

                if (text[nDay].equals("")) {
                    String sDay = (nDay != currentDay) ? StringToolkit.getDayName(ctx, nDay) : "<font color='#ee7f01'>" + StringToolkit.getDayName(ctx, nDay) + "</font>";
                    text[nDay] += sDay + ": " + StringToolkit.setHourFormat(startHour) + " - " + StringToolkit.setHourFormat(endHour);
                }
                else
                    text[nDay] += " / " + StringToolkit.setHourFormat(startHour) + " - " + StringToolkit.setHourFormat(endHour);
            }

            // Fills the days that no entry listed. After this pass, every one of the seven entries
            // is non-empty.
            for (int i = 0; i < text.length; i++) {
                if (text[i].equals("") && i == currentDay)
                    text[i] += "<font color='#ee7f01'>" + StringToolkit.getDayName(ctx, i) + "</font>: " + ctx.getString(R.string.close);
                else if (text[i].equals(""))
                    text[i] += StringToolkit.getDayName(ctx, i) + ": " + ctx.getString(R.string.close);
            }

            // Move Sunday from the first to the last position
            String aux = text[0];
            // Shifting everything left by one turns the order Sunday, Monday … Saturday into
            // Monday … Saturday, and the saved index-0 text then goes last.
            for (int i = 1; i < text.length; i++)
                text[i - 1] = text[i];

            text[text.length - 1] = aux;

            // Every entry is filled by now, so only the position decides the separator: <br>
            // follows each of the first six lines but not the seventh.
            for (int i = 0; i < text.length; i++) {
                if (!text[i].equals("") && i != (text.length - 1))
                    hours += text[i] + "<br>";
                else
                    hours += text[i];
            }
        } catch (JSONException ex) {
            // A JSON failure returns an empty string rather than a partial week.
            hours = "";
        }

        return hours;
    }

    /**
     * Also read from businesshours, so the result is empty whenever that object is missing.
     */
    public String getAdditionalInfo() {
        String additionalInfo = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("businesshours");
            additionalInfo = jObj.getString("additional_info");

            if (additionalInfo == null || additionalInfo.equals("null"))
                additionalInfo = "";
        } catch (JSONException ex) {

        }

        return additionalInfo;
    }

    /**
     * Joined with ", " in the same way as getType.
     */
    public String getSpecialities() {
        String specialities = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            JSONArray jArr = jObj.getJSONArray("field_gastronomy_specialities");

            for (int i = 0; i < jArr.length(); i++) {
                specialities += jArr.getString(i);

                if (i != jArr.length() - 1)
                    specialities += ", ";
            }
        } catch (JSONException ex) {
            specialities = "";
        }

        return specialities;
    }

    /**
     * Joined with ", " in the same way as getType.
     */
    public String getGastronomyFacilities() {
        String facilities = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            JSONArray jArr = jObj.getJSONArray("field_gastronomy_facilities");

            for (int i = 0; i < jArr.length(); i++) {
                facilities += jArr.getString(i);

                if (i != jArr.length() - 1)
                    facilities += ", ";
            }
        } catch (JSONException ex) {
            facilities = "";
        }

        return facilities;
    }

    /**
     * Joined with ", " in the same way as getType.
     */
    public String getGoodToKnow() {
        String goodToKnow = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            JSONArray jArr = jObj.getJSONArray("field_gastronomy_goodtoknow");

            for (int i = 0; i < jArr.length(); i++) {
                goodToKnow += jArr.getString(i);

                if (i != jArr.length() - 1)
                    goodToKnow += ", ";
            }
        } catch (JSONException ex) {
            goodToKnow = "";
        }

        return goodToKnow;
    }

    /**
     * The three social links share the field_social_media_link object under the keys facebook,
     * googleplus and twitter. Each link is empty when the object or its own key is missing.
     */
    public String getFacebookLink() {
        String facebookLink = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_social_media_link");
            facebookLink = jObj.getString("facebook");

            if (facebookLink == null || facebookLink.equals("null"))
                facebookLink = "";
        } catch (JSONException ex) {

        }

        return facebookLink;
    }

    public String getGooglePlusLink() {
        String googlePlusLink = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_social_media_link");
            googlePlusLink = jObj.getString("googleplus");

            if (googlePlusLink == null || googlePlusLink.equals("null"))
                googlePlusLink = "";
        } catch (JSONException ex) {

        }

        return googlePlusLink;
    }

    public String getTwitterLink() {
        String twitterLink = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("field_social_media_link");
            twitterLink = jObj.getString("twitter");

            if (twitterLink == null || twitterLink.equals("null"))
                twitterLink = "";
        } catch (JSONException ex) {

        }

        return twitterLink;
    }

    /**
     * Reads path from the nested mapmarker object.
     */
    public String getMarkerUrl() {
        String url = "";

        try {
            JSONObject jObj = new JSONObject(restJText);
            jObj = jObj.getJSONObject("mapmarker");
            url = jObj.getString("path");

            if (url == null || url.equals("null"))
                url = "";
        } catch (JSONException ex) {
            url = "";
        }

        return url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw text is written; the private constructor reads it back.
        dest.writeString(restJText);
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when reading a parcel.
     */
    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel source) {
            return new Restaurant(source);
        }

        @Override
        public Restaurant[] newArray(int i) {
            return new Restaurant[i];
        }
    };
}
