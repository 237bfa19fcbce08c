/*
 * Extension helpers that build derived LiveData. debounce and distinctLatest attach a new
 * MediatorLiveData to this source through DebounceObserver or EventSkipObserver. The map,
 * switchMap and distinct helpers delegate to Transformations. The post helpers move source changes
 * onto the main dispatcher.
 */
package app.livedata3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// ============================================================================
//  Kotlin Extensions
// ============================================================================

/**
 * 周期内多次事件取最新，合并事件。
 */
fun <T> LiveData<T>.debounce(timeoutMillis: Long): MediatorLiveData<T> {
  val result = MediatorLiveData<T>()
  // A new Default-dispatcher scope is made for each debounce call and handed, with collectJob and
  // result, to DebounceObserver.
  val scope = CoroutineScope(Dispatchers.Default)
  val collectJob = Ref.ObjectRef<Job>()
  // The observer takes MediatorLiveData<Any?>, so result is cast, and erasure makes that cast
  // unchecked.
  @Suppress("UNCHECKED_CAST")
  result.addSource(this, DebounceObserver(collectJob, scope, timeoutMillis, result as MediatorLiveData<Any?>))
  return result
}

/**
 * 在主线程中往 [MediatorLiveData] 添加 [source] 数据源。
 *
 * @param source 数据源
 * @param onChanged 观察者
 */
fun <S> MediatorLiveData<S>.postAddSource(source: LiveData<S>, onChanged: Observer<S>) {
  // addSource must run on the main thread, so it is launched on Main, and this returns before the
  // source is attached.
  CoroutineScope(Dispatchers.Main).launch { addSource(source, onChanged) }
}

/**
 * 在主线程中往 [MediatorLiveData] 移除 [source] 数据源。
 */
fun <S> MediatorLiveData<S>.postRemoveSource(source: LiveData<S>) {
  CoroutineScope(Dispatchers.Main).launch { removeSource(source) }
}

/**
 * 只在值改变时，设置新值。
 */
fun <T> MutableLiveData<T>.setIfChanged(newValue: T) {
  // Compares with equals, so while nothing has been set (value is null), setting null is skipped.
  if (value != newValue) {
    value = newValue
  }
}

/**
 * 去重后再转发到新的 [MediatorLiveData]。
 */
fun <T> LiveData<T>.distinctLatest(): MediatorLiveData<T> {
  val result = MediatorLiveData<T>()
  val skipSecond = Ref.IntRef()
  @Suppress("UNCHECKED_CAST")
  result.addSource(distinctUntilChanged(), EventSkipObserver(skipSecond, 1, result as MediatorLiveData<Any?>))
  return result
}

/**
 * 切换映射到另一个数据流
 */
fun <T, S> LiveData<T>.switchMapTo(mapFunction: (T) -> LiveData<S>): LiveData<S> {
  return Transformations.switchMap(
    this,
    mapFunction
  )
}

fun <T> LiveData<T>.distinctUntilChanged(): LiveData<T> {
  return Transformations.distinctUntilChanged(this)
}

fun LiveData<Boolean>.isTrue(): Boolean {
  // Both a null value and false give false.
  return value == true
}

/**
 * 映射为另一个类型的数据
 */
fun <T, S> LiveData<T>.mapTo(mapFunction: (T) -> S): LiveData<S> {
  return Transformations.map(this, mapFunction)
}

/**
 * 映射为 [Event]<S> 类型的数据
 */
fun <T, S> LiveData<T>.mapToEvent(mapFunction: (T) -> S): LiveData<Event<S>> {
  return Transformations.map(this) {
    Event(mapFunction(it))
  }
}

/**
 * 映射为另一个类型的可变数据
 */
fun <T, S> LiveData<T>.mapMutable(mapFunction: (T) -> S): MutableLiveData<S> {
  // The cast succeeds because Transformations.map returns a MediatorLiveData, which is a
  // MutableLiveData.
  return mapTo(mapFunction) as MutableLiveData<S>
}

/**
 * 仅在有活跃观察者时转发 LiveData<Event> 的事件
 */
fun <T> LiveData<Event<T>>.unwrapEvents(): MediatorLiveData<Event<T>> {
  return ActiveEventLiveData(this)
}
