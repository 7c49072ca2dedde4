/*
 * Holds one contact record and moves it between components as a Parcelable; most fields are
 * CString, alongside ids, two parallel phone slots and category ids. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, with details first so its CaseTable
 * can be shared by every later string. The formatting methods build display text from these
 * fields, with libphonenumber for phone slots and DatabaseInstaller.ItemStrings for numbered
 * styles, and toDisplayString joins them into multi-line text. getCategoryNames looks names up in
 * the current database and caches them in categoryNames.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;

public final class ContactHolder implements Parcelable {
    public String name;
    public String alias;
    /**
     * regionId and sourceId default to -1, and isEmpty treats any value of 0 or below as unset.
     */
    public int regionId;
    public int sourceId;
    public byte flags;
    /**
     * Read by formatAddress: styles 1 and 3 put firstName before lastName, and styles 2 and 3 put
     * phoneLabel before phoneNumber.
     */
    public int formatStyle;
    public CString details;
    public CString title;
    public CString lastName;
    public CString firstName;
    public CString[] labels;
    /**
     * A slot counts as present only when its value is above 0, and writeToParcel sends values of 1
     * or less as 0.
     */
    public long[] phoneNumbers;
    public CString[] notes;
    public int[] typeIds;
    public CString country;
    public int countryCode;
    public CString suffix;
    public CString prefixTitle;
    public CString middleName;
    public CString mobile;
    public CString homePhone;
    public CString workPhone;
    public CString fax;
    public CString phoneNumber;
    public CString phoneLabel;
    public CString address;
    public CString email;
    public CString website;
    /**
     * getCategoryNames stops at the first 0 id, so trailing zeros mark the end of the used ids;
     * toString prints only positive ids.
     */
    public int[] categoryIds;
    public int version;
    public ChunkIndex.IndexRef[] mediaItems;
    /**
     * areaCode, secondaryPhone and extraNumber are set by neither constructor and are not
     * parceled, so they stay null until assigned and are lost across a Parcel; the formatting code
     * checks the first two for null.
     */
    public CString areaCode;
    public CString secondaryPhone;
    public CString extraNumber;
    /**
     * Cache for getCategoryNames. It is rebuilt only while empty, so once it holds names, later
     * edits to categoryIds are not reflected.
     */
    public ArrayList<String> categoryNames;
    
    /**
     * Defaults use -1 for ids, flags, style and version, "" for the strings, and a zero-length
     * CString over a one-byte buffer for each text field. Callers can then call computeLength()
     * on these fields without null checks. labels, phoneNumbers, notes and typeIds are parallel
     * two-slot arrays.
     */
    public ContactHolder() {
        this.labels = new CString[2];
        this.phoneNumbers = new long[2];
        this.notes = new CString[2];
        this.typeIds = new int[2];
        this.categoryNames = new ArrayList<>();
        this.name = "";
        this.alias = "";
        this.regionId = -1;
        this.sourceId = -1;
        this.flags = -1;
        this.formatStyle = -1;
        // A single CaseTable with both parts null backs every default CString built below.
        CString.CaseTable byteSourceOptions = new CString.CaseTable(null, null);
        this.details = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.title = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.lastName = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.firstName = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        for(int i = 0; i < 2; i++) {
            this.labels[i] = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        }
        Arrays.fill(this.phoneNumbers, 0L);
        for(int j = 0; j < 2; j++) {
            this.notes[j] = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        }
        Arrays.fill(this.typeIds, 0);
        this.country = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.countryCode = 0;
        this.suffix = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.prefixTitle = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.middleName = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.mobile = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.homePhone = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.workPhone = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.fax = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.phoneNumber = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.phoneLabel = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.address = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.email = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        this.website = new CString(byteSourceOptions, new byte[1], 0, 0, (short) 0);
        // Sixteen zero ids mean no categories, because getCategoryNames stops at the first 0.
        this.categoryIds = new int[16];
        this.version = -1;
        this.mediaItems = new ChunkIndex.IndexRef[16];
    }
    
    /**
     * forDialing takes precedence over withoutCountryCode. The style numbers 2, 5 and 1 are passed
     * to ItemStrings.format unchanged.
     */
    public final String formatNumberByStyle(boolean withoutCountryCode, boolean forDialing) {
        if(forDialing) {
            return DatabaseInstaller.ItemStrings.format(this, 2);
        }
        return withoutCountryCode ? DatabaseInstaller.ItemStrings.format(this, 5) : DatabaseInstaller.ItemStrings.format(this, 1);
    }
    
    /**
     * Style 0 gives the same text that toDisplayString adds under the full name.
     */
    public final String formatNumber() {
        return DatabaseInstaller.ItemStrings.format(this, 0);
    }
    
    /**
     * Keeps only the ASCII digits, in order, so "a1-b2 3" gives "123". Null or empty input gives
     * "", and so does input with no digits.
     */
    public static String extractDigits(String input) {
        if(input != null && input.length() != 0) {
            StringBuffer digitsOnly = new StringBuffer(12);
            int i = 0;
            while(i < input.length()) {
                char ch;
                if((ch = input.charAt(i)) >= '0' && ch <= '9') {
                    digitsOnly.append(ch);
                }
                i++;
            }
            return digitsOnly.toString();
        }
        return "";
    }
    
    @Override
    public final String toString() {
        // Debug text of the main fields separated by commas. A null areaCode or extraNumber prints
        // as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(details);
        sb.append(", ");
        sb.append(title);
        sb.append(", ");
        sb.append(lastName);
        sb.append(", ");
        sb.append(firstName);
        sb.append(", ");
        sb.append(phoneNumber);
        sb.append("(" + areaCode + ")");
        sb.append(", ");
        sb.append(phoneLabel);
        sb.append("\n");
        // Only phone slots holding a positive number are printed, each with the label at the same
        // index.
        for(int i = 0; i < phoneNumbers.length; i++) {
            if(phoneNumbers[i] > 0L) {
                sb.append(labels[i]);
                sb.append(" = ");
                sb.append(phoneNumbers[i]);
                sb.append(", ");
            }
        }
        sb.append(middleName);
        sb.append(", ");
        sb.append(suffix);
        sb.append(prefixTitle);
        sb.append(", ");
        sb.append(extraNumber);
        sb.append(", ");
        sb.append(mobile);
        sb.append(", ");
        sb.append(homePhone);
        sb.append(", ");
        sb.append(workPhone);
        sb.append(' ');
        sb.append(fax);
        sb.append(',');
        sb.append(country);
        sb.append(", ");
        sb.append(countryCode);
        sb.append(", ");
        sb.append(address);
        sb.append(", ");
        sb.append(email);
        sb.append(", ");
        sb.append(website);
        sb.append(", ");
        if(categoryIds != null) {
            for(int j = 0; j < categoryIds.length; j++) {
                if(categoryIds[j] > 0) {
                    sb.append(categoryIds[j]);
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Formats one phone slot. With countryCode 0 or below, the digits are parsed against the
     * contact's own country and printed in NATIONAL form. Otherwise they are parsed as "+digits"
     * against the cache's countryIso and printed NATIONAL only when the parsed calling code equals
     * the id chosen below, else INTERNATIONAL. Any exception from parsing or formatting goes to
     * the catch, which returns the raw digits.
     */
    public final String formatPhoneNumber(int index, boolean includeExtension) {
        final PhoneNumberUtil parser = SmartListApp.getAppSettings();
        try {
            String phoneString = Long.toString(phoneNumbers[index]);
            String countryString = country.toString();
            // This parse overload fills the given PhoneNumber object in place rather than
            // returning a new one.
            final Phonenumber.PhoneNumber parseResult = new Phonenumber.PhoneNumber();
            parser.parse(phoneString, countryString, parseResult);
            if(countryCode <= 0) {
                if(includeExtension) {
                    final String s2 = notes[index].toString();
                    // This exception is caught below, so a missing extension gives the raw-digit
                    // fallback instead of a formatted number.
                    if(s2 == null) {
                        throw new NullPointerException();
                    }
                    parseResult.setExtension(s2);
                }
                final PhoneNumberUtil.PhoneNumberFormat local = PhoneNumberUtil.PhoneNumberFormat.NATIONAL;
                final StringBuilder sb = new StringBuilder(20);
                parser.format(parseResult, local, sb);
                return sb.toString();
            }
            // The leading '+' makes libphonenumber take the first digits as the country calling
            // code, so countryIso serves only as the default region.
            phoneString = "+" + Long.toString(phoneNumbers[index]);
            countryString = DatabaseCache.getInstance3().countryIso;
            Phonenumber.PhoneNumber parseResult2 = new Phonenumber.PhoneNumber();
            parser.parse(phoneString, countryString, parseResult2);
            int n;
            final int countryCode = parseResult2.getCountryCode();
            final DatabaseCache instance3 = DatabaseCache.getInstance3();
            final String countryName = country.toString();
            // The comparison id comes from the cache's countryId, then currentRegionId, then a
            // lookup by the contact's country name, then 1. For example, with countryId 0,
            // currentRegionId 0 and a parsed calling code of 44, the result is NATIONAL only if
            // the name lookup returns 44.
            if(instance3.countryId > 0) {
                n = instance3.countryId;
            }
            else if(instance3.currentRegionId > 0) {
                n = instance3.currentRegionId;
            }
            else if(countryName != null) {
                DatabaseCache.getCountryId(countryName);
                n = DatabaseCache.getCountryId(countryName);
            }
            else {
                n = 1;
            }
            PhoneNumberUtil.PhoneNumberFormat format;
            if(countryCode == n) {
                format = PhoneNumberUtil.PhoneNumberFormat.NATIONAL;
            }
            else {
                format = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
            }
            if(includeExtension) {
                final String s4 = notes[index].toString();
                if(s4 == null) {
                    throw new NullPointerException();
                }
                parseResult2.setExtension(s4);
            }
            final StringBuilder sb2 = new StringBuilder(20);
            parser.format(parseResult2, format, sb2);
            return sb2.toString();
        }
        catch(Exception ex) {
            // Fallback text is the number only if it is positive, then a space and the extension
            // when requested and non-empty; slot value 0 with no note gives "".
            final StringBuffer sb3 = new StringBuffer(24);
            String out;
            if(phoneNumbers[index] > 0L) {
                out = Long.toString(phoneNumbers[index]);
            }
            else {
                out = "";
            }
            sb3.append(out);
            if(includeExtension && notes[index] != null && notes[index].asString().length() > 0) {
                sb3.append(' ').append(notes[index]);
            }
            return sb3.toString();
        }
    }
    
    /**
     * n selects the layout, and values other than 0 to 4 return an empty string. Case 1 joins
     * phoneNumber and lastName, case 4 returns details alone, and cases 0, 2 and 3 share one
     * layout. Every case except 4 appends ", " and secondaryPhone when it has text.
     */
    public final String formatAddress(final int n) {
        String str = new String();
        switch(n) {
            default: {
                return str;
            }
            case 1: {
                if(phoneNumber.computeLength() > 0) {
                    str = phoneNumber.toString();
                }
                // The " & " separator is added only when both parts have text, so a lone part has
                // no separator.
                if(str.length() > 0 && lastName.computeLength() > 0) {
                    str += " & ";
                }
                if(lastName.computeLength() > 0) {
                    str += lastName.toString();
                }
                if(secondaryPhone != null && secondaryPhone.computeLength() > 0) {
                    str = str + ", " + secondaryPhone.toString();
                }
                return str;
            }
            case 4: {
                if(details.computeLength() > 0) {
                    str = details.toString();
                }
                return str;
            }
            case 3:
            case 0:
            case 2: {
                // Worked example with lastName "A", firstName "B", phoneLabel "C", phoneNumber "D"
                // and formatStyle 3: "A", then "B A", then "B A & ", then "B A & C ", then "B A &
                // C D".
                str = lastName.toString();
                if(str.length() > 0 && firstName != null && (formatStyle == 1 || formatStyle == 3)) {
                    str = firstName + " " + str;
                }
                if(phoneNumber.computeLength() > 0) {
                    if(str.length() > 0) {
                        str += " & ";
                    }
                    if(formatStyle == 2 || formatStyle == 3) {
                        str = str + phoneLabel + " ";
                    }
                    str += phoneNumber.toString();
                }
                if(secondaryPhone != null && secondaryPhone.computeLength() > 0) {
                    str = str + ", " + secondaryPhone.toString();
                }
                return str;
            }
        }
    }
    
    /**
     * Splits title, lastName, details and phoneNumber in that order and passes each part through
     * caselessCopy(). Returns true at the first part that starts with searchTerm. searchTerm
     * itself is not converted, so the caller must pass it in the form the copies are compared in.
     */
    public final boolean matchesAnyEntry(CString searchTerm) {
        // Check title entries
        CString[] titleEntries = title.split();
        for(int i = 0; i < titleEntries.length; i++) {
            CString validated = titleEntries[i].caselessCopy();
            if(validated.startsWith(searchTerm)) {
                return true;
            }
        }
        
        // Check lastName entries
        CString[] lastNameEntries = lastName.split();
        for(int i = 0; i < lastNameEntries.length; i++) {
            CString validated = lastNameEntries[i].caselessCopy();
            if(validated.startsWith(searchTerm)) {
                return true;
            }
        }
        
        // Check details entries
        CString[] detailsEntries = details.split();
        for(int i = 0; i < detailsEntries.length; i++) {
            CString validated = detailsEntries[i].caselessCopy();
            if(validated.startsWith(searchTerm)) {
                return true;
            }
        }
        
        // Check phoneNumber entries
        CString[] phoneEntries = phoneNumber.split();
        for(int i = 0; i < phoneEntries.length; i++) {
            CString validated = phoneEntries[i].caselessCopy();
            if(validated.startsWith(searchTerm)) {
                return true;
            }
        }

        return false; 
    }
    
    /**
     * All five checks must hold, and only the first phone slot is consulted. A holder from the
     * default constructor passes every check (ids -1, zero-length title and details, phone 0), so
     * it reports empty.
     */
    public final boolean isEmpty() {
        return sourceId <= 0 && title.computeLength() <= 0 &&
              details.computeLength() <= 0 && (phoneNumbers == null || phoneNumbers[0] <= 0L) &&
              regionId <= 0;
    }
    
    /**
     * Returns "" when there are no ids. Otherwise names are looked up while the cache is empty and
     * joined with ", ": ids {5, 9, 0, ...} give two lookups and the text for 5, a comma and space,
     * then the text for 9. An id at or above recordCount, or a missing categoryToKey map, uses key
     * -1 for getRecordText.
     */
    public final String getCategoryNames() {
        if(categoryIds == null || categoryIds.length == 0) {
            return "";
        }
        // If the ids are all zero, nothing is added, so the cache stays empty and the lookup
        // repeats on every call.
        if(categoryNames == null || categoryNames.isEmpty()) {
            final DatabaseCache instance3 = DatabaseCache.getInstance3();
            // ensureCurrentDb() must run first because photoStore is read from currentDb on the
            // next line.
            if(instance3.currentDb == null) {
                instance3.ensureCurrentDb();
            }
            final YellowPagesDatabase categories = instance3.currentDb.photoStore;
            for(int i = 0; i < categoryIds.length && categoryIds[i] != 0; ++i) {
                final ArrayList<String> categoryNames = this.categoryNames;
                final int categoryId = categoryIds[i];
                int category;
                if(categoryId < categories.recordCount && categories.categoryToKey != null) {
                    category = categories.categoryToKey[categoryId];
                }
                else {
                    category = -1;
                }
                categoryNames.add(categories.getRecordText(category).toString());
            }
        }
        final StringBuilder sb = new StringBuilder();
        for(final String str : categoryNames) {
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(str);
        }
        return sb.toString();
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    /**
     * Order must mirror ContactHolder(Parcel). Only details is written with the table flag set;
     * the reader takes its Options and shares them with every later CString.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeInt(regionId);
        dest.writeInt(sourceId);
        dest.writeByte(this.flags);
        dest.writeInt(formatStyle);
        details.writeToParcelWithTable(dest, flags, true);
        title.writeToParcelWithTable(dest, flags, false);
        lastName.writeToParcelWithTable(dest, flags, false);
        firstName.writeToParcelWithTable(dest, flags, false);
        // Exactly two labels are always written so the reader's fixed two-step loop stays aligned.
        // A null label, or one of length 1 or less, is written as an empty CString.
        for(int labelsCount = 0; labelsCount < 2; ++labelsCount) {
            if(this.labels[labelsCount] != null && this.labels[labelsCount].computeLength() > 1) {
                this.labels[labelsCount].writeToParcelWithTable(dest, flags, false);
            }
            else {
                CString bs = this.title;
                bs = new CString(bs.table, "");
                bs.writeToParcelWithTable(dest, flags, false);
            }
        }
        // Both slots are always written. Values of 1 or less go out as 0, so a stored 1 reads back
        // as 0.
        for(int phoneCount = 0; phoneCount < 2; ++phoneCount) {
            if(this.phoneNumbers[phoneCount] > 1L) {
                dest.writeLong(this.phoneNumbers[phoneCount]);
            }
            else {
                dest.writeLong(0L);
            }
        }
        for(int notesCount = 0; notesCount < 2; ++notesCount) {
            if(this.notes[notesCount] != null && this.notes[notesCount].computeLength() > 1) {
                this.notes[notesCount].writeToParcelWithTable(dest, flags, false);
            }
            else {
                CString bs = this.title;
                bs = new CString(bs.table, "");
                bs.writeToParcelWithTable(dest, flags, false);
            }
        }
        // typeIds and categoryIds are written with their length, so the reader recreates arrays of
        // the same size.
        dest.writeIntArray(typeIds);
        country.writeToParcelWithTable(dest, flags, false);
        dest.writeInt(countryCode);
        suffix.writeToParcelWithTable(dest, flags, false);
        prefixTitle.writeToParcelWithTable(dest, flags, false);
        middleName.writeToParcelWithTable(dest, flags, false);
        if(mobile != null) {
            mobile.writeToParcelWithTable(dest, flags, false);
        }
        homePhone.writeToParcelWithTable(dest, flags, false);
        workPhone.writeToParcelWithTable(dest, flags, false);
        fax.writeToParcelWithTable(dest, flags, false);
        phoneNumber.writeToParcelWithTable(dest, flags, false);
        phoneLabel.writeToParcelWithTable(dest, flags, false);
        address.writeToParcelWithTable(dest, flags, false);
        // A null email or website is replaced in place with an empty CString over address's table,
        // so writing also changes this object.
        if(email == null) {
            CString byteSource = this.address;
            email = new CString(byteSource.table, "");
        }
        email.writeToParcelWithTable(dest, flags, false);
        if(website == null) {
            CString byteSource = this.address;
            website = new CString(byteSource.table, "");
        }
        website.writeToParcelWithTable(dest, flags, false);
        dest.writeIntArray(categoryIds);
        dest.writeInt(version);
        // The reader rebuilds these in this last position with ChunkIndex.IndexRef.CREATOR.
        dest.writeTypedArray(mediaItems, flags);
    }

    /**
     * Android's Parcelable mechanism looks up this public static field by name to rebuild
     * instances. It is assigned in the static block below.
     */
    public static final Creator<ContactHolder> CREATOR;
    
    /**
     * Order: firstName, lastName, "& " when a name part and a phone part both exist, phoneLabel,
     * phoneNumber, "(areaCode)", title, ", secondaryPhone", then ":\n" and details. With firstName
     * "B", lastName "A", phoneNumber "D" and title "T", the result is "B A & D T".
     */
    public static String formatFullName(ContactHolder contact) {
        StringBuilder result = new StringBuilder(32);
        if (contact.firstName.computeLength() > 0) {
            result.append(contact.firstName);
            result.append(" ");
        }
        if (contact.lastName.computeLength() > 0) {
            result.append(contact.lastName);
            result.append(" ");
        }
        if ((contact.firstName.computeLength() > 0 || contact.lastName.computeLength() > 0)
                && (contact.phoneNumber.computeLength() > 0 || contact.phoneLabel.computeLength() > 0)) {
            result.append("& ");
        }
        if (contact.phoneLabel.computeLength() > 0) {
            result.append(contact.phoneLabel);
            result.append(" ");
        }
        if (contact.phoneNumber.computeLength() > 0) {
            result.append(contact.phoneNumber).append(" ");
        }
        if (contact.areaCode != null && contact.areaCode.computeLength() > 0) {
            result.append("(" + contact.areaCode + ")").append(" ");
        }
        // title is appended even when empty, and details then appears only if title has text.
        result.append(contact.title);
        if (contact.secondaryPhone != null && contact.secondaryPhone.computeLength() > 0) {
            result.append(", ").append(contact.secondaryPhone);
        }
        if(contact.title.computeLength() > 0 && contact.details.computeLength() > 0) {
            result.append(":\n" + contact.details);
        }
        return result.toString();
    }
    
    /**
     * Returns "" for null. Otherwise it joins lines with "\n": the full name, the style-0 text
     * when non-empty, each phone slot with a positive number as its label, ": " and the number
     * formatted with extension, then Email and Website lines when those fields have text.
     */
    public static String toDisplayString(ContactHolder contact) {
        if(contact == null) return "";
        
        StringBuilder sb = new StringBuilder(200);
        
        // Name section
        sb.append(formatFullName(contact));
        
        String formatted = DatabaseInstaller.ItemStrings.format(contact, 0);
        if(formatted != null && formatted.length() > 0) {
            sb.append("\n").append(formatted);
        }
        
        // Phone numbers with labels
        if(contact.phoneNumbers[0] > 0L) {
            sb.append("\n").append(contact.labels[0] + ": ").append(contact.formatPhoneNumber(0, true));
        }
        if(contact.phoneNumbers[1] > 0L) {
            sb.append("\n").append(contact.labels[1] + ": ").append(contact.formatPhoneNumber(1, true));
        }
        
        // Contact info
        if(contact.email.computeLength() > 0) {
            sb.append("\n").append("Email: ").append(contact.email);
        }
        if(contact.website.computeLength() > 0) {
            sb.append("\n").append("Website: ").append(contact.website);
        }
        
        return sb.toString();
    }
    
    static {
        CREATOR = new ParcelHolderCreator();
    }
    
    /**
     * Reads in writeToParcel order. details comes first with null options, and its Options are
     * reused for all later CString fields. typeIds and categoryIds take whatever length was
     * written.
     */
    protected ContactHolder(Parcel in) {
        // typeIds is not preallocated here because createIntArray supplies it at its written size.
        this.labels = new CString[2];
        this.phoneNumbers = new long[2];
        this.notes = new CString[2];
        this.categoryNames = new ArrayList<>();
        this.name = in.readString();
        this.alias = in.readString();
        this.regionId = in.readInt();
        this.sourceId = in.readInt();
        this.flags = in.readByte();
        this.formatStyle = in.readInt();
        this.details = CString.readFromParcel(in, null);
        CString.CaseTable options = this.details.table;
        this.title = CString.readFromParcel(in, options);
        this.lastName = CString.readFromParcel(in, options);
        this.firstName = CString.readFromParcel(in, options);
        for(int i = 0; i < 2; i++) {
            this.labels[i] = CString.readFromParcel(in, options);
        }
        for(int i = 0; i < 2; i++) {
            this.phoneNumbers[i] = in.readLong();
        }
        for(int i = 0; i < 2; i++) {
            this.notes[i] = CString.readFromParcel(in, options);
        }
        this.typeIds = in.createIntArray();
        this.country = CString.readFromParcel(in, options);
        this.countryCode = in.readInt();
        this.suffix = CString.readFromParcel(in, options);
        this.prefixTitle = CString.readFromParcel(in, options);
        this.middleName = CString.readFromParcel(in, options);
        this.mobile = CString.readFromParcel(in, options);
        this.homePhone = CString.readFromParcel(in, options);
        this.workPhone = CString.readFromParcel(in, options);
        this.fax = CString.readFromParcel(in, options);
        this.phoneNumber = CString.readFromParcel(in, options);
        this.phoneLabel = CString.readFromParcel(in, options);
        this.address = CString.readFromParcel(in, options);
        this.email = CString.readFromParcel(in, options);
        this.website = CString.readFromParcel(in, options);
        this.categoryIds = in.createIntArray();
        this.version = in.readInt();
        this.mediaItems = in.createTypedArray(ChunkIndex.IndexRef.CREATOR);
    }
    
}
