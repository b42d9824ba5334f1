/*
 * Prints the gaps in an ascending Int array, counting from startFrom (default 1). A single missing
 * number prints as {n} and a run prints as {start,end}. main runs a pairwise variant and a
 * single-pass variant on the same array and prints the time each took.
 */
package com.welrovan.smart.android.beta.dytheme.repository

fun main() {
    // Dividing nanoTime by 1000 gives microseconds.
    val time = System.nanoTime() / 1000
    // The array is sorted and distinct. Its gaps print as {1,3},{7},{9,10},{12,13}, and so on,
    // ending with {93,999}.
    val array = arrayOf(4, 5, 6, 8, 11, 14, 18, 21, 22, 24, 28, 29, 32, 33, 40, 90, 92, 1000)
    printMissingNumbers2(array)
    println()
    println("Time Taken=> ${(System.nanoTime() / 1000) - time}ms")
    val time2 = System.nanoTime() / 1000
    printMissingNumbers3(array)
    println()
    println("Time Taken2=> ${(System.nanoTime() / 1000) - time2}microseconds")
}

private fun printMissingNumbers(numbers: Array<Int>, startFrom: Int = 1) {
    val lastNumber = numbers.max()!!
    var startOfGap = 0
    var prevOfGap = 0

    for (i in startFrom..lastNumber) {
        val isAvailable = numbers.contains(i)
        if (!isAvailable) {
            if (startOfGap <= 0) {
                startOfGap = i
                prevOfGap = i
            } else {
                prevOfGap++
            }
        } else {
            if (startOfGap > 0) {
                if (startOfGap == prevOfGap) {
                    print("{$prevOfGap},")
                } else {
                    print("{$startOfGap,$prevOfGap},")
                }
                startOfGap = 0
                prevOfGap = 0
            }
        }
    }
}

private fun printMissingNumbers2(numbers: Array<Int>, startFrom: Int = 1) {
    // handle before loop
    val diff = numbers[0] - startFrom
    if (diff > 1) {
        print("{$startFrom,${numbers[0]-1}},")
    } else if (diff > 0) {
        print("{$startFrom},")
    }

    var startOfGap = 0
    var prevOfGap = 0
    // Checks each neighbouring pair: a difference of 2 leaves one value missing and a larger
    // difference leaves a run, so 8 then 11 prints {9,10}. Nothing after the last element is
    // printed.
    for (i in 1 until numbers.size) {
        val n = numbers[i - 1]
        val n1 = numbers[i]
        val diff2 = n1 - n
        if (diff2 > 2) {
            startOfGap = n + 1
            prevOfGap = n1 - 1
        } else if (diff2 > 1) {
            startOfGap = n + 1
            prevOfGap = startOfGap
        }

        // startOfGap stays 0 when no gap was found, so a gap starting at 0 or below is never
        // printed.
        if (startOfGap > 0) {
            if (startOfGap == prevOfGap) {
                print("{$prevOfGap},")
            } else {
                print("{$startOfGap,$prevOfGap},")
            }
            startOfGap = 0
            prevOfGap = 0
        }
    }
}

private fun printMissingNumbers3(numbers: Array<Int>, startFrom: Int = 1) {
    // Starts one below startFrom so the first element is checked like any other: prev 0 and a
    // first value of 4 give diff 4 and print {1,3}.
    var prevOfGap = startFrom - 1
    for (i in numbers.indices) {
        val n = numbers[i]
        val diff = n - prevOfGap
        if (diff > 2) {
            prevOfGap++
            print("{$prevOfGap,${n-1}},")
        } else if (diff > 1) {
            prevOfGap++
            print("{$prevOfGap},")
        }
        // prevOfGap moves to the current value on every step. A duplicate (diff 0) or a value
        // below the previous one therefore prints nothing.
        prevOfGap = n
    }
}
