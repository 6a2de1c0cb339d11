package com.rentebex.listeners;

public interface ClickListener {
    void onClick2();
}
