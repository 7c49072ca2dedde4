/*
 * Keeps typed phone input in three buffers, fullInput, prefixBuffer and nationalNumber, and turns
 * it into display text using per-region format rules from PhoneNumberParser metadata. The extract
 * methods move an international prefix, a country code or a national prefix from the front of the
 * number into prefixBuffer, and a country code can replace currentMetadata. formatInput then
 * collects and narrows the candidate rules. It first looks for a rule whose complete output
 * normalizes back to fullInput, and otherwise builds a placeholder template with attemptNextFormat
 * and fills it through inputDigit. All fields persist between calls, and resetFormatter clears
 * only the format state before formatting again.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Formats a phone number while it is being typed, digit by digit.
public final class PhoneNumberFormatter {
    /**
     * Returned by getMetadataForRegion whenever a region is unsupported or its loading yields
     * null, so that method never returns null.
     */
    private static final SavedSettings unknownMetadata;
    /**
     * Accepts a format string made only of $n group references with separator or punctuation
     * characters around them; for example "$1 $2-$3" matches in full, and collectPossibleFormats
     * drops any rule whose format does not.
     */
    private static final Pattern formattingCharsPattern;
    /**
     * A space or hyphen found in a rule's leadingDigits sets isSpaceRequired, which prependPrefix
     * reads.
     */
    private static final Pattern separatorPattern;

    // Placeholder for a digit that has not been typed yet.
    private static final Pattern placeholderPattern;
    /**
     * Compiled patterns keyed by their regex text; every lookup in this class checks the map first
     * and compiles and stores the pattern only on a miss.
     */
    private PatternCache regexCache;

    private final PhoneNumberParser phoneUtil;
    /**
     * Compared in extractCountryCode to decide whether metadata has to be reloaded for a newly
     * found region.
     */
    public String regionCode;

    public SavedSettings initialMetadata;
    /**
     * Starts as the same object as initialMetadata and is replaced only by extractCountryCode.
     */
    public SavedSettings currentMetadata;

    public String formattedNumber;

    public StringBuilder formattedOutput;
    /**
     * Pattern of the last template built; attemptNextFormat stops when it reaches this rule again,
     * and inputDigit clears it once the template has no free slot left.
     */
    public String previousFormatPattern;
    public StringBuilder fallbackOutput;
    public StringBuilder fullInput;

    public boolean ableToFormat;
    public boolean hasCountryCode;
    /**
     * Set by any of the three extract methods; together with nationalPrefixText it decides which
     * rule list collectPossibleFormats reads and which flags a rule needs.
     */
    public boolean isCountryCodeExtracted;
    public boolean isCompleteMatch;

    /**
     * Index of the last filled placeholder; inputDigit searches for the next one from here, and a
     * new template resets it to 0.
     */
    public int lastMatchPosition;
    public int savedPosition;
    public int inputLength;

    public StringBuilder prefixBuffer;

    public boolean isSpaceRequired;
    /**
     * Non-empty text turns off the international rule list; extractCountryCode sets it back to
     * empty.
     */
    public String nationalPrefixText;
    public StringBuilder nationalNumber;
    /**
     * Candidate rules, narrowed by leading digits and by attemptNextFormat discarding templates
     * that are too short.
     */
    public ArrayList possibleFormats;

    static {
        SavedSettings metadata = new SavedSettings();
        metadata.isUnknown = true;
        metadata.internationalPrefix = "NA";
        unknownMetadata = metadata;

        formattingCharsPattern = Pattern.compile("[-x\u2010-\u2015\u2212\u30fc\uff0d-\uff0f \u00a0\u00ad\u200b\u2060\u3000()\uff08\uff09\uff3b\uff3d.\\[\\]/~\u2053\u223c\uff5e]*(\\$\\d[-x\u2010-\u2015\u2212\u30fc\uff0d-\uff0f \u00a0\u00ad\u200b\u2060\u3000()\uff08\uff09\uff3b\uff3d.\\[\\]/~\u2053\u223c\uff5e]*)+");
        separatorPattern = Pattern.compile("[- ]");
        placeholderPattern = Pattern.compile("\u2008");
    }

    public PhoneNumberFormatter(PhoneNumberParser phoneUtil, String regionCode) {
        formattedNumber = "";

        formattedOutput = new StringBuilder();
        previousFormatPattern = "";
        fallbackOutput = new StringBuilder();
        fullInput = new StringBuilder();

        ableToFormat = true;
        hasCountryCode = false;
        isCountryCodeExtracted = false;
        isCompleteMatch = false;

        lastMatchPosition = 0;
        savedPosition = 0;
        inputLength = 0;

        prefixBuffer = new StringBuilder();
        isSpaceRequired = false;
        nationalPrefixText = "";
        nationalNumber = new StringBuilder();

        possibleFormats = new ArrayList();

        regexCache = new PatternCache(64);

        this.phoneUtil = phoneUtil;
        this.regionCode = regionCode;
        currentMetadata = getMetadataForRegion(this.regionCode);
        initialMetadata = currentMetadata;
    }

    /**
     * Maps the region to its country code and back to that code's region, and loads metadata only
     * when the resulting region is in supportedRegions.
     */
    public final SavedSettings getMetadataForRegion(String regionCode) {
        SavedSettings metadata;
        PhoneNumberParser parser = phoneUtil;
        int code = parser.lookupCountryCode(regionCode);
        String region = parser.getRegionForCode(code);
        parser = phoneUtil;
        if ((region != null && parser.supportedRegions.contains(region)) == false) {
            metadata = null;
        } else {
            MetadataLoader loader = parser.metadataLoader;
            metadata = loader.source.loadMetadata(region, loader.fallback, loader.lenient);
        }

        return metadata != null ? metadata : unknownMetadata;
    }

    /**
     * Builds a template from the first remaining rule that yields one. It returns false without
     * changing ableToFormat when it reaches previousFormatPattern again, and sets ableToFormat to
     * false only after every rule has been discarded.
     */
    public final boolean attemptNextFormat() {
        Iterator<NumberFormatRule> formatter = possibleFormats.iterator();

        while (formatter.hasNext()) {
            NumberFormatRule rule = formatter.next();

            String formatPattern = rule.pattern;
            if (previousFormatPattern.equals(formatPattern)) {
                return false;
            }

            String nationalPrefixFormattingRule = rule.pattern;
            // Cleared first so that the new template does not follow a previous one in the output.
            formattedOutput.setLength(0);

            String numberFormatRule = rule.format;
            PatternCache cache = regexCache;
            Pattern pattern = cache.cache.get(nationalPrefixFormattingRule);
            if (pattern == null) {
                pattern = Pattern.compile(nationalPrefixFormattingRule);
                cache.cache.put(nationalPrefixFormattingRule, pattern);
            }

            // Build a template from the longest run of digits the pattern accepts, each digit becoming a placeholder.
            String formattedPhone = "999999999999999";
            Matcher matcher = pattern.matcher(formattedPhone);
            matcher.find();
            formattedPhone = matcher.group();

            // A template with fewer digits than have been typed cannot hold them all, so it is
            // emptied and the rule is removed below.
            if (formattedPhone.length() < nationalNumber.length()) {
                formattedPhone = "";
            } else {
                // Example: pattern (\d{3})(\d{4}) matches "9999999", format "$1-$2" turns that
                // into "999-9999", and then each 9 becomes the placeholder, giving three slots, a
                // hyphen and four slots.
                formattedPhone = formattedPhone.replaceAll(nationalPrefixFormattingRule, numberFormatRule);
                formattedPhone = formattedPhone.replaceAll("9", "\u2008");
            }

            boolean matched = false;
            if (formattedPhone.length() > 0) {
                formattedOutput.append(formattedPhone);
                matched = true;
            }

            if (matched) {
                previousFormatPattern = formatPattern;
                isSpaceRequired = separatorPattern.matcher(rule.leadingDigits).find();
                // Filling restarts at the beginning of the new template.
                lastMatchPosition = 0;
                return true;
            } else {
                formatter.remove();
            }
        }

        ableToFormat = false;
        return false;
    }

    private void collectPossibleFormats(String phoneNumber) {
        // The international rule list is used only when a country code was taken without national
        // prefix text and the metadata actually has international rules; otherwise the national
        // list is used.
        boolean useInternationalFormat = isCountryCodeExtracted && nationalPrefixText.length() == 0;

        Iterator iterator = (useInternationalFormat && currentMetadata.intlFormats.size() > 0
                ? currentMetadata.intlFormats : currentMetadata.formats).iterator();
        while (iterator.hasNext()) {
            NumberFormatRule rule = (NumberFormatRule) iterator.next();
            // With national prefix text present, a rule whose leadingDigits isPlainDigitPattern
            // accepts is kept only if it is flagged internationalFormat or nationalPrefixOnly;
            // without prefix text or an extracted code, a rule needs either an accepted
            // leadingDigits or the internationalFormat flag.
            if (nationalPrefixText.length() > 0 && PhoneNumberParser.isPlainDigitPattern(rule.leadingDigits)) {
                if (!rule.internationalFormat && !rule.nationalPrefixOnly) {
                    continue;
                }
            } else if (nationalPrefixText.length() == 0 && !isCountryCodeExtracted) {
                if (!PhoneNumberParser.isPlainDigitPattern(rule.leadingDigits) && !rule.internationalFormat) {
                    continue;
                }
            }
            if (formattingCharsPattern.matcher(rule.format).matches()) {
                possibleFormats.add(rule);
            }
        }

        filterByLeadingDigits(phoneNumber);
    }

    /**
     * Each rule's leadingDigits list is indexed by digits typed minus three, capped at its last
     * entry: with 5 digits and 2 entries, index min(2, 1) = 1 is used. The input must have at
     * least 3 characters, or the index is negative. Rules without entries are kept, and a match
     * only has to hold from the start of the input.
     */
    public final void filterByLeadingDigits(String s) {
        int lengthBeforeDigits = s.length() - 3;
        Iterator iterator = possibleFormats.iterator();

        while (iterator.hasNext()) {
            NumberFormatRule format = (NumberFormatRule) iterator.next();
            if (format.leadingDigitsPatterns.size() != 0) {
                Pattern pattern;
                int formatIndex = Math.min(lengthBeforeDigits, format.leadingDigitsPatterns.size() - 1);
                PatternCache cache = regexCache;
                String rule = (String)format.leadingDigitsPatterns.get(formatIndex);
                pattern = cache.cache.get(rule);
                if (pattern == null) {
                    pattern = Pattern.compile(rule);
                    cache.cache.put(rule, pattern);
                }

                Matcher matcher = pattern.matcher(s);
                if (!matcher.lookingAt()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Clears the candidates and the template but keeps the typed digits and prefixes, then formats
     * them again.
     */
    public final String resetFormatter() {
        ableToFormat = true;
        isCompleteMatch = false;

        possibleFormats.clear();
        lastMatchPosition = 0;
        formattedOutput.setLength(0);
        previousFormatPattern = "";

        return formatInput();
    }

    /**
     * A rule is accepted only if its pattern matches the whole national number and the formatted
     * text, with prefix, normalizes to exactly fullInput; otherwise an empty string is returned.
     */
    public final String matchFormattedCandidate() {
        Iterator iterator = possibleFormats.iterator();

        while(iterator.hasNext()) {
            NumberFormatRule rule = (NumberFormatRule)iterator.next();
            PatternCache cache = this.regexCache;
            String regex = rule.pattern;
            Pattern pattern = cache.cache.get(regex);
            if (pattern == null) {
                pattern = Pattern.compile(regex);
                cache.cache.put(regex, pattern);
            }
            Matcher matcher = pattern.matcher(this.nationalNumber);
            if (matcher.matches()) {
                // Set before prependPrefix, which reads it to decide on a separating space.
                this.isSpaceRequired = separatorPattern.matcher(rule.leadingDigits).find();
                String formatted = matcher.replaceAll(rule.format);
                formatted = this.prependPrefix(formatted);
                String normalized = PhoneNumberParser.normalize(formatted);
                if (normalized.contentEquals(this.fullInput)) {
                    return formatted;
                }
            }
        }
        return "";
    }

    /**
     * Adds one space only when required and the prefix is non-empty and does not already end in
     * one: prefix "+1" with "123 456" gives "+1 123 456", while prefix "1 " is joined to the
     * number as it is.
     */
    public final String prependPrefix(String nationalNumber) {
        int prefixLength = this.prefixBuffer.length();
        if (this.isSpaceRequired && prefixLength > 0 && this.prefixBuffer.charAt(prefixLength - 1) != ' ') {
            return (new String(this.prefixBuffer)) + ' ' + nationalNumber;
        } else {
            return (new StringBuilder()).append(this.prefixBuffer).append(nationalNumber).toString();
        }
    }

    public final String formatInput() {
        String formatted;
        // Fewer than 3 national digits are shown with only the prefix added, since
        // filterByLeadingDigits needs at least three.
        if (this.nationalNumber.length() >= 3) {
            this.collectPossibleFormats(this.nationalNumber.toString());
            formatted = this.matchFormattedCandidate();
            // The exact candidate is tried first, then a template filled by getFallbackOutput, and
            // only if neither works the fallback text.
            return formatted.length() > 0 ? formatted : (this.attemptNextFormat() ? this.getFallbackOutput() : this.fallbackOutput.toString());
        } else {
            formatted = this.nationalNumber.toString();
            return this.prependPrefix(formatted);
        }
    }

    /**
     * Replays every national digit through inputDigit into the fresh template and keeps the last
     * result; with no digits it returns only the prefix.
     */
    public final String getFallbackOutput() {
        String fallback = "";
        int length = this.nationalNumber.length();
        if (length > 0) {
            for(int i = 0; i < length; ++i) {
                fallback = this.inputDigit(this.nationalNumber.charAt(i));
            }

            return this.ableToFormat ? this.prependPrefix(fallback) : this.fallbackOutput.toString();
        } else {
            return this.prefixBuffer.toString();
        }
    }

    private boolean startsWithNationalPrefix() {
        // True only for country code 1 when the number starts with 1 and its second digit is
        // neither 0 nor 1; with country code 1 and a leading 1, nationalNumber needs at least two
        // digits.
        return this.currentMetadata.countryCode == 1 && this.nationalNumber.charAt(0) == '1' && this.nationalNumber.charAt(1) != '0' && this.nationalNumber.charAt(1) != '1';
    }

    /**
     * Removes a leading national prefix from nationalNumber and returns the removed text, or "" if
     * nothing matched. In the leading-1 case prefixBuffer gets "1 " while the return value is "1";
     * otherwise nationalPrefixForParsing from the metadata is matched at the start of the number.
     */
    public final String extractNationalPrefix() {
        int len = 0;
        if (this.startsWithNationalPrefix()) {
            len = 1;
            this.prefixBuffer.append('1').append(' ');
            this.isCountryCodeExtracted = true;
        } else if (this.currentMetadata.nationalPrefixForParsing != null) {
            PatternCache cache = this.regexCache;
            String regex = this.currentMetadata.nationalPrefixForParsing;
            Pattern pattern = cache.cache.get(regex);
            if (pattern == null) {
                pattern = Pattern.compile(regex);
                cache.cache.put(regex, pattern);
            }
            Matcher matcher = pattern.matcher(this.nationalNumber);
            // A zero-length match is ignored, so nothing is moved and the flag stays unset.
            if (matcher.lookingAt() && matcher.end() > 0) {
                this.isCountryCodeExtracted = true;
                len = matcher.end();
                this.prefixBuffer.append(this.nationalNumber.substring(0, len));
            }
        }

        String firstNationalNumberDigit = this.nationalNumber.substring(0, len);
        this.nationalNumber.delete(0, len);
        return firstNationalNumberDigit;
    }

    /**
     * Matches "+" or the metadata's international prefix at the start of fullInput. On a match the
     * rest of the input becomes nationalNumber and the matched text becomes prefixBuffer:
     * "+15551234" gives prefix "+" and national digits "15551234".
     */
    public final boolean extractInternationalPrefix() {
        PatternCache cache = this.regexCache;
        String regex = "\\+|" + this.currentMetadata.internationalPrefix;
        Pattern pattern = cache.cache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            cache.cache.put(regex, pattern);
        }
        Matcher matcher = pattern.matcher(this.fullInput);
        if (matcher.lookingAt()) {
            this.isCountryCodeExtracted = true;
            int intlNumber = matcher.end();
            this.nationalNumber.setLength(0);
            this.nationalNumber.append(this.fullInput.substring(intlNumber));
            this.prefixBuffer.setLength(0);
            this.prefixBuffer.append(this.fullInput.substring(0, intlNumber));
            // A dialled prefix gets a trailing space, while a plus sign stays joined to the
            // country code that follows it.
            if (this.fullInput.charAt(0) != '+') {
                this.prefixBuffer.append(' ');
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean extractCountryCode() {
        int len = this.nationalNumber.length();
        if (len == 0) {
            return false;
        } else {
            StringBuilder remainingNumber = new StringBuilder();
            // The parser fills remainingNumber with the digits after the code and returns 0 when
            // no code is found.
            int countryCode = this.phoneUtil.extractCountryCode(this.nationalNumber, remainingNumber);
            if (countryCode == 0) {
                return false;
            } else {
                this.nationalNumber.setLength(0);
                this.nationalNumber.append(remainingNumber);
                String newRegion = this.phoneUtil.getRegionForCode(countryCode);
                Integer code = countryCode;
                // Region "001" is loaded by country code, and is null when regionsByCountryCode
                // lacks the code; any other region is reloaded only when it differs from
                // regionCode.
                if ("001".equals(newRegion)) {
                    PhoneNumberParser parser = this.phoneUtil;
                    this.currentMetadata = !parser.regionsByCountryCode.containsKey(code) ? null : parser.metadataLoader.getMetadataForCode(countryCode);
                } else if (!newRegion.equals(this.regionCode)) {
                    this.currentMetadata = this.getMetadataForRegion(newRegion);
                }

                String codeText = Integer.toString(countryCode);
                // The code and a space are appended, so 44 adds "44 " to the prefix.
                this.prefixBuffer.append(codeText).append(' ');
                this.nationalPrefixText = "";
                return true;
            }
        }
    }

    /**
     * Puts the digit into the next placeholder at or after lastMatchPosition and returns the
     * output up to and including that digit. With a template of three slots, a hyphen and four
     * slots, typing 1, 2, 3 and 4 returns "123-4".
     */
    public final String inputDigit(char number) {
        Matcher matcher = placeholderPattern.matcher(this.formattedOutput);
        if (matcher.find(this.lastMatchPosition)) {
            String digit = Character.toString(number);
            String replaced = matcher.replaceFirst(digit);
            // Only one placeholder is replaced by one character, so the rebuilt text has the same
            // length and overwrites the buffer in place.
            this.formattedOutput.replace(0, replaced.length(), replaced);
            this.lastMatchPosition = matcher.start();
            return this.formattedOutput.substring(0, this.lastMatchPosition + 1);
        } else {
            // When the template is full and it was the only candidate, no other rule can take more
            // digits.
            if (this.possibleFormats.size() == 1) {
                this.ableToFormat = false;
            }

            this.previousFormatPattern = "";
            return this.fallbackOutput.toString();
        }
    }
}
