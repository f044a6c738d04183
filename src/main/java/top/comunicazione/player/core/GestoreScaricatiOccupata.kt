/*
 * Default no-op hooks for occupancy checks and for offset, float and press events, each ignoring
 * its arguments.
 */
package top.comunicazione.player.core

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/**
 * Predicato di occupazione predefinito: nessuna voce risulta occupata.
 */
suspend fun occupataScaricato(scaricato: Scaricato, numero: Int): Boolean = false

/**
 * Never suspends; it returns Unit at once, so awaiting it adds no delay.
 */
suspend fun CoroutineScope.occupataOffset(offset: Offset) = Unit

suspend fun CoroutineScope.occupataFloat(valore: Float) = Unit

suspend fun PressGestureScope.occupataPressione(offset: Offset) = Unit
