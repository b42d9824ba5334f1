/*
 * Immutable bundle of the layout ids a section inflates, filled in through its builder. The header
 * and footer ids stay null unless they are set. Section reads these package-private fields and
 * treats a null id as having no header or footer row.
 */
package com.welrovan.smart.androidx.search.section;

import androidx.annotation.LayoutRes;

public final class SectionParameters {
    @LayoutRes
    final int itemResourceId;
    @LayoutRes
    final Integer headerResourceId;
    @LayoutRes
    final Integer footerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
        this.footerResourceId = builder.footerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Stays 0 if it is never set, and 0 is not a valid layout id to inflate.
         */
        private int itemResourceId;
        /**
         * Boxed so that an unset value is null, which Section reads as having no header; the
         * footer id works the same way.
         */
        private Integer headerResourceId;
        private Integer footerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(@LayoutRes int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(@LayoutRes int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder footerResourceId(@LayoutRes int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
