// Stand-in for the Branch Android SDK (not served on Maven Central): one piece of content, held as set.
package io.branch.indexing;

import io.branch.referral.util.ContentMetadata;

/**
 * Only stores what is set; unlike Branch's class, it has no link-generating or share-sheet
 * methods.
 */
public class BranchUniversalObject {
    private String canonicalIdentifier;
    private String canonicalUrl;
    private String title;
    private String description;
    private String imageUrl;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public ContentMetadata getContentMetadata() {
        return metadata;
    }
}
