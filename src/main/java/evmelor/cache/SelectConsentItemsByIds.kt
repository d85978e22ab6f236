/*
 * Flattens one consent item's id, universal id, solution version, type and required flag together
 * with a title and description in one language and an optional accepted answer. Equality and hash
 * codes span all nine fields, so two rows for the same id but different languages stay distinct.
 */
package evmelor.cache

class SelectConsentItemsByIds (
    val id: Long,
    val universalId: String,
    val solutionVersion: String,
    val type: String,
    val required: Boolean,
    val title: String,
    val description: String,
    val language: String,
    val accepted: Boolean?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectConsentItemsByIds) return false

        if (id != other.id) return false
        if (universalId != other.universalId) return false
        if (solutionVersion != other.solutionVersion) return false
        if (type != other.type) return false
        if (required != other.required) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (language != other.language) return false
        // Null equals only null here, so a row with no recorded answer never matches one that is
        // explicitly true or false.
        if (accepted != other.accepted) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + universalId.hashCode()
        result = 31 * result + solutionVersion.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (if (required) 1 else 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + language.hashCode()
        // Null adds 0, while true and false add Boolean.hashCode values 1231 and 1237, so the
        // three states of accepted always give different results from the same prefix.
        result = 31 * result + (accepted?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SelectConsentItemsByIds(id=$id, universalId=$universalId, solutionVersion=$solutionVersion, type=$type, required=$required, title=$title, description=$description, language=$language, accepted=$accepted)"
    }
}
