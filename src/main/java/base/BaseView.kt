package base

/**
 * What a screen that a BasePresenter drives implements.
 */
interface BaseView
