/*
 * Holds one consent item's title and description in one language, with value equality over all
 * four fields so that equal instances work as set members and map keys.
 */
package evmelor.cache

class ConsentItemTranslation (
    val consentItemId: Long,
    val language: String,
    val title: String,
    val description: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsentItemTranslation) return false

        if (consentItemId != other.consentItemId) return false
        if (language != other.language) return false
        if (title != other.title) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the order equals compares them, times 31 each step; a Long id of 5
        // starts the result at 5, then becomes 155 plus the language hash.
        var result = consentItemId.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConsentItemTranslation(consentItemId=$consentItemId, language=$language, title=$title, description=$description)"
    }
}
