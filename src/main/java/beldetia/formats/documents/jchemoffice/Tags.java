package beldetia.formats.documents.jchemoffice;

/**
 * Groups of tags handed to a TagAttributesHandler.
 */
class Tags {

    /**
     * The tags of one shape or slide to delete or to merge in.
     */
    static class CellTags {
        /**
         * Held as passed, so later changes to the array show through getTags.
         */
        private final Tag[] _tags;

        CellTags(Tag[] tags) {
            _tags = tags;
        }

        Tag[] getTags() {
            return _tags;
        }
    }
}
