/*
 * Holds one chat message as strings; the no-argument constructor lets Firebase deserialize it.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Model

class ChatMessage(val id:String, val text:String, val fromId:String, val toId:String, val timeStap:String, val read:String){

    constructor() : this("","","","","","")

}
