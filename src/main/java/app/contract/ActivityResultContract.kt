package app.contract

import android.content.Context
import android.content.Intent

/**
 * 启动目标Activity并检索结果的契约。
 *
 * 抽象类应该被离散目的所使用:
 * 1. 将（任意）输入转换为[Intent]。
 * 2. 将结果代码和[Intent]转换为所需的输出类型。
 *
 * @param I 这份契约中输入的类型
 * @param O 该契约的输出类型
 *
 */
abstract class ActivityResultContract<I, O> {
    /**
     * 用给定的输入创建一个*Intent*。
     *
     * @param context Context to be used to create intent.
     * @param input   输入。
     */
    abstract fun createIntent(context: Context, input: I): Intent?

    /**
     * 将给定的`resultCode` 和[Intent]结果解析为特定类型。
     *
     * @param resultCode of the result.
     * @param intent     in the result, could be `null`.
     *
     * @return parsed output.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * 返回一个*结果*的包装版本，默认返回`null`。
     */
    open fun getSynchronousResult(context: Context, input: I): Result2<O>? {
        // Null means no immediate result is available, so the input goes through createIntent and
        // parseResult instead.
        return null
    }

    /**
     * The nullable wrapper lets a present but null value of O be told apart from no result at all.
     */
    class Result2<T>(val value: T)
}
