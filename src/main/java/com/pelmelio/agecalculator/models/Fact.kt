/*
 * Holds a title paired with the text of one fact.
 */
package com.pelmelio.agecalculator.models

class Fact(var title: String, var fact: String)
