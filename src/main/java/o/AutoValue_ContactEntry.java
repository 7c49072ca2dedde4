package o;

/**
 * The value class of ContactEntry, as AutoValue generates it: every property is required and
 * non-null, and equals, hashCode and toString cover all twelve.
 */
final class AutoValue_ContactEntry extends ContactEntry {

    private final String title;
    private final String imageUrl;
    private final String subtitle;
    private final String address;
    private final String category;
    private final Integer position;
    private final String phone;
    private final String website;
    private final String description;
    private final String region;
    private final String country;
    private final String link;

    private AutoValue_ContactEntry(String title, String imageUrl, String subtitle, String address, String category, Integer position, String phone, String website, String description, String region, String country, String link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.subtitle = subtitle;
        this.address = address;
        this.category = category;
        this.position = position;
        this.phone = phone;
        this.website = website;
        this.description = description;
        this.region = region;
        this.country = country;
        this.link = link;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public Integer getPosition() {
        return position;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "ContactEntry{"
                + "title=" + title
                + ", imageUrl=" + imageUrl
                + ", subtitle=" + subtitle
                + ", address=" + address
                + ", category=" + category
                + ", position=" + position
                + ", phone=" + phone
                + ", website=" + website
                + ", description=" + description
                + ", region=" + region
                + ", country=" + country
                + ", link=" + link
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ContactEntry) {
            ContactEntry that = (ContactEntry) o;
            return this.title.equals(that.getTitle())
                    && this.imageUrl.equals(that.getImageUrl())
                    && this.subtitle.equals(that.getSubtitle())
                    && this.address.equals(that.getAddress())
                    && this.category.equals(that.getCategory())
                    && this.position.equals(that.getPosition())
                    && this.phone.equals(that.getPhone())
                    && this.website.equals(that.getWebsite())
                    && this.description.equals(that.getDescription())
                    && this.region.equals(that.getRegion())
                    && this.country.equals(that.getCountry())
                    && this.link.equals(that.getLink());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= imageUrl.hashCode();
        h *= 1000003;
        h ^= subtitle.hashCode();
        h *= 1000003;
        h ^= address.hashCode();
        h *= 1000003;
        h ^= category.hashCode();
        h *= 1000003;
        h ^= position.hashCode();
        h *= 1000003;
        h ^= phone.hashCode();
        h *= 1000003;
        h ^= website.hashCode();
        h *= 1000003;
        h ^= description.hashCode();
        h *= 1000003;
        h ^= region.hashCode();
        h *= 1000003;
        h ^= country.hashCode();
        h *= 1000003;
        h ^= link.hashCode();
        return h;
    }

    static final class Builder extends ContactEntry.Builder {
        private String title;
        private String imageUrl;
        private String subtitle;
        private String address;
        private String category;
        private Integer position;
        private String phone;
        private String website;
        private String description;
        private String region;
        private String country;
        private String link;

        Builder() {
        }

        @Override
        public AutoValue_ContactEntry.Builder setTitle(String title) {
            if (title == null) {
                throw new NullPointerException("Null title");
            }
            this.title = title;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setImageUrl(String URL) {
            if (URL == null) {
                throw new NullPointerException("Null imageUrl");
            }
            this.imageUrl = URL;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setSubtitle(String subtitle) {
            if (subtitle == null) {
                throw new NullPointerException("Null subtitle");
            }
            this.subtitle = subtitle;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setAddress(String address) {
            if (address == null) {
                throw new NullPointerException("Null address");
            }
            this.address = address;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setCategory(String category) {
            if (category == null) {
                throw new NullPointerException("Null category");
            }
            this.category = category;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setPosition(Integer position) {
            if (position == null) {
                throw new NullPointerException("Null position");
            }
            this.position = position;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setPhone(String phone) {
            if (phone == null) {
                throw new NullPointerException("Null phone");
            }
            this.phone = phone;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setWebsite(String website) {
            if (website == null) {
                throw new NullPointerException("Null website");
            }
            this.website = website;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setDescription(String description) {
            if (description == null) {
                throw new NullPointerException("Null description");
            }
            this.description = description;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setRegion(String region) {
            if (region == null) {
                throw new NullPointerException("Null region");
            }
            this.region = region;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setCountry(String country) {
            if (country == null) {
                throw new NullPointerException("Null country");
            }
            this.country = country;
            return this;
        }

        @Override
        public AutoValue_ContactEntry.Builder setLink(String link) {
            if (link == null) {
                throw new NullPointerException("Null link");
            }
            this.link = link;
            return this;
        }

        @Override
        public AutoValue_ContactEntry build() {
            String missing = "";
            if (this.title == null) {
                missing += " title";
            }
            if (this.imageUrl == null) {
                missing += " imageUrl";
            }
            if (this.subtitle == null) {
                missing += " subtitle";
            }
            if (this.address == null) {
                missing += " address";
            }
            if (this.category == null) {
                missing += " category";
            }
            if (this.position == null) {
                missing += " position";
            }
            if (this.phone == null) {
                missing += " phone";
            }
            if (this.website == null) {
                missing += " website";
            }
            if (this.description == null) {
                missing += " description";
            }
            if (this.region == null) {
                missing += " region";
            }
            if (this.country == null) {
                missing += " country";
            }
            if (this.link == null) {
                missing += " link";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_ContactEntry(this.title, this.imageUrl, this.subtitle, this.address, this.category, this.position, this.phone, this.website, this.description, this.region, this.country, this.link);
        }
    }
}
