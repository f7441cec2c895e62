/*
 * Holds a post author's first name, last name and image name, which either constructor sets,
 * beside post fields whose setters are private to this class.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad

class UserPost {

    /**
     * The star projection leaves the element type open, so elements read from this list come back
     * as Any?.
     */
    var _urlImage: ArrayList<*>? = null
        private set
    var created_at: String? = null
        private set
    var id_type: String? = null
        private set
    var id_user: String? = null
        private set
    var type: String? = null
        private set

    var first_name: String? = null
        private set
    var last_name: String? = null
        private set
    var img_name: String? = null
        private set

    /**
     * Starts all three name fields as non-null empty strings.
     */
    constructor() {
        this.first_name = ""
        this.last_name = ""
        this.img_name = ""
    }

    constructor(first_name: String, last_name: String, img_name: String) {
        this.first_name = first_name
        this.last_name = last_name
        this.img_name = img_name
    }
}
