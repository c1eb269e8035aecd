package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

public abstract class Trigger {
    private final String name;
    private final Date date;
    private final Job job;

    protected Trigger(String name, Date date, Job job) {
        this.name = name;
        this.date = date;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public Job getJob() {
        return job;
    }
}
