package app.weather

import kotlin.math.pow

class CurveTable {
    private val table: DoubleArray = build()

    private fun build(): DoubleArray {
        val result = DoubleArray(TABLE_SIZE)
        for (index in result.indices) {
            val progress = index.toDouble() / TABLE_SIZE
            result[index] = curve(progress)
        }
        return result
    }

    private fun curve(input: Double): Double {
        return input.pow(1.5)
    }

    fun lookup(value: Double): Double {
        val scaled = (value * table.size).toInt()
        return if (scaled < TABLE_SIZE) table[scaled] else 1.0
    }

    companion object {
        private const val TABLE_SIZE = 32
    }
}
