/*
 * Declares an empty class, HamdoNaatAPIService, with no members or behavior.
 */
package com.briberio.naatlibrary.services

class HamdoNaatAPIService
