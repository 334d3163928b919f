package com.galmelix.baselibrary.binding.command;

/**
 * A command the binding adapters run with a value from the view; it hands the value to its
 * consumer.
 */
public class BindingCommand<T> {

    public interface Consumer<T> {
        void call(T t);
    }

    private final Consumer<T> consumer;

    public BindingCommand(Consumer<T> consumer) {
        this.consumer = consumer;
    }

    public void execute(T parameter) {
        consumer.call(parameter);
    }
}
