/*
 * Holds one coworker's name, picture file name, job and entry date, all as strings, filled by the
 * seven-argument constructor. Only entry month and entry year can be changed from outside after
 * construction; the no-argument constructor leaves every field empty.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.NewCooworker

class Coworker {

    var first_name : String?= ""
        private set

    var last_name : String?= ""
        private set

    var img_name : String?= ""
        private set

    var job : String?= ""
        private set

    var entry_day : String?= ""
        private set

    var entry_month : String?= ""

    var entry_year : String?= ""

    constructor(){

    }

    constructor(first_name : String, last_name : String, img_name : String, job : String,
                entry_day: String, entry_month: String, entry_year: String){

        this.first_name = first_name
        this.last_name = last_name
        this.img_name = img_name
        this.job = job
        this.entry_day = entry_day
        this.entry_month = entry_month
        this.entry_year = entry_year

    }

}
