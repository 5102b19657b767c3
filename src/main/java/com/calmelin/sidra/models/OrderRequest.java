package com.calmelin.sidra.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The order that the five order steps fill in and add_service sends as JSON: its details and the
 * answered questions.
 */
public class OrderRequest {

    private OrderInfo orderInfo;
    private List<Question> answer = new ArrayList<>();

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<Question> getAnswer() {
        return answer;
    }

    public void addQuestion(Question question) {
        answer.add(question);
    }
}
