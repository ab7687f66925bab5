package com.hihonor.gamecenter.gamesdk.core.update.listener

/**
 * Base of the SDK-side update clients (the UpdateClientManager objects) that answer the core's
 * download, install and market-jump requests.
 */
abstract class UpdateListener
