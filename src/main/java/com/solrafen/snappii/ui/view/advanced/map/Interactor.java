/*
 * Base for background jobs. A subclass builds a Flowable for a request, and execute runs it on the
 * job scheduler, delivers results on the UI scheduler and keeps each subscription in one
 * CompositeDisposable. unsubscribe disposes all running jobs at once.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import com.google.common.base.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.DisposableSubscriber;

public abstract class Interactor {

    private final Scheduler jobScheduler;

    private final Scheduler uiScheduler;

    private final CompositeDisposable subscription;

    public Interactor(Scheduler jobScheduler, Scheduler uiScheduler) {
        this.jobScheduler = jobScheduler;
        this.uiScheduler = uiScheduler;
        this.subscription = new CompositeDisposable();
    }

    protected abstract Flowable buildFlowable(Object request);

    @SuppressWarnings("unchecked")
    public void execute(Object request, DisposableSubscriber subscriber) {
        Preconditions.checkNotNull(subscriber);
        Disposable disposable = (Disposable) buildFlowable(request)
                .subscribeOn(jobScheduler)
                .observeOn(uiScheduler)
                .subscribeWith(subscriber);
        subscription.add(disposable);
    }

    protected Scheduler getJobScheduler() {
        return jobScheduler;
    }

    public boolean isUnsubscribed() {
        return subscription.isDisposed();
    }

    /**
     * clear disposes the held jobs but leaves the composite usable, so execute works afterwards.
     * Since dispose is never called here, isUnsubscribed stays false.
     */
    public void unsubscribe() {
        if (!isUnsubscribed()) {
            subscription.clear();
        }
    }
}
