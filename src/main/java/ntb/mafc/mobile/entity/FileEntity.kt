/*
 * Describes a document entry: short and long names, a required flag, a format, and a checked state
 * starting false.
 */
package ntb.mafc.mobile.entity

class FileEntity {
    var short_document_name: String? = null
    var long_document_name: String? = null
    var is_required: Boolean? = null
    var format_type: String? = null
    var isChecked: Boolean? = false
}
