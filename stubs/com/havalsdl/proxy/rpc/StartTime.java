// Stand-in for the SDL proxy library's struct StartTime: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import java.io.Serializable;

public class StartTime implements Serializable {
    private Integer hours;
    private Integer minutes;
    private Integer seconds;

    public Integer getHours() {
        return hours;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }
}
