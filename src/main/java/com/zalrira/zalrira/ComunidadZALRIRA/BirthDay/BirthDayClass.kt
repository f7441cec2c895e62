/*
 * Holds one person's first and last name and birthday day and month as strings, filled by the
 * four-argument constructor, and most setters are private, so most fields are read-only outside
 * the class.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.BirthDay

class BirthDayClass{
    public var first_name: String? = ""
        private set
    public var last_name: String? = ""
        private set
    public var birthday_day: String? = ""
        private set
    public var birthday_month: String? = ""
    public var img_name: String? = null
        private set

    constructor()

    constructor(first_name: String, last_name: String, birthday_day: String, birthday_month: String) {
        this.first_name = first_name
        this.last_name = last_name
        this.birthday_day = birthday_day
        this.birthday_month = birthday_month
    }
}
