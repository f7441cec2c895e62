/*
 * Contact data for one directory entry; every field may be null.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Directory

class Directory(
    val first_name: String?,
    val last_name: String?,
    val job: String?,
    val phone: String?,
    val ext: String?,
    val id_area: String?,
    val email: String?
)
