// Stands in for the Firebase Realtime Database client (com.google.firebase:firebase-database):
// an in-process tree database. Nothing raises this error here.
package com.google.firebase.database;

/**
 * Has no code or message here, unlike Firebase's DatabaseError, which offers getCode and
 * getMessage.
 */
public class DatabaseError {
}
