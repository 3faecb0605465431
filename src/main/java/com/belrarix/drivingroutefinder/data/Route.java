/*
 * Holds one parsed route: a summary RouteLeg, which stays the empty default until setSummary
 * replaces it, and the steps appended in order by addStep.
 */
package com.belrarix.drivingroutefinder.data;

import java.util.ArrayList;

public class Route {
    public ArrayList<RouteStep> steps = new ArrayList<>();
    private RouteLeg summary = new RouteLeg();


    public void addStep(RouteStep step) {
        steps.add(step);
    }

    public void setSummary(RouteLeg leg) {
        this.summary = leg;
    }

    public RouteLeg getSummary() {
        return summary;
    }
}
