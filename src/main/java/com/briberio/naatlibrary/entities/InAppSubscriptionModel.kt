package com.briberio.naatlibrary.entities

// Data class representing the in-app purchase subscription status
// Stores the subscription state and a timestamp
data class InAppSubscriptionModel(
    // Status of the in-app purchase subscription
    val inAppPurchaseSubscription: String,
    // Timestamp in milliseconds
    val currentTimeMillis: Long
)
