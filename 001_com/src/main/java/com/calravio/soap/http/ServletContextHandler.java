/*
 * Keeps one ManagerFactory and one IDispatcher per web application as servlet context attributes,
 * so every servlet in the application shares them. getManagerFactory and getDispatcher create both
 * objects together the first time either one is asked for. contextDestroyed closes the dispatcher
 * first, then the factory, and removes both attributes. The static methods are synchronized on the
 * class, so two servlets starting at the same moment see the same pair. Creation failures are
 * logged and passed on as ServletException.
 */
package com.calravio.soap.http;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.calravio.soap.java.IDispatcher;
import com.calravio.soap.java.ManagerException;
import com.calravio.soap.java.ManagerFactory;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

public class ServletContextHandler implements ServletContextListener {
  private static final String LOG_PREFIX = "SOAP-Servlet: ";

  /**
   * The attribute key is the package name plus a suffix, for example
   * "com.calravio.soap.http.managerFactory", so any servlet in the same context finds the same
   * factory.
   */
  private static final String SCA_MANAGER_FACTORY = ServletContextHandler.class.getPackage().getName()
      + ".managerFactory";

  /**
   * Key for the dispatcher, which is always stored next to the factory by
   * createManagerFactoryAndDispatcher.
   */
  private static final String SCA_DISPATCHER = ServletContextHandler.class.getPackage().getName()
      + ".dispatcher";

  private static final ILogger s_logger = LoggerFactory.createLogger(ServletContextHandler.class);

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
   */
  public void contextInitialized(ServletContextEvent event) {

  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
   */
  public synchronized void contextDestroyed(ServletContextEvent event) {
    ServletContext context = event.getServletContext();
    // The dispatcher is closed before the factory that created it. A null attribute means nothing
    // was created, so there is nothing to close.
    IDispatcher dispatcher = (IDispatcher) context.getAttribute(SCA_DISPATCHER);
    if (dispatcher != null) {
      dispatcher.close();
      context.removeAttribute(SCA_DISPATCHER);
    }

    ManagerFactory managerFactory = (ManagerFactory) context.getAttribute(SCA_MANAGER_FACTORY);
    if (managerFactory != null) {

      // If closing the factory fails, the error is only logged. The finally block still removes
      // the attribute, so a later lookup builds a new pair instead of handing out a closed
      // factory.
      try {
        // close the manager
        managerFactory.close();
      } catch (ManagerException e) {
        s_logger.errorMessage("Could not close SOAP ManagerFactory");
        s_logger.errorException(e);
      } finally {
        context.removeAttribute(SCA_MANAGER_FACTORY);
      }
    }
  }

  /**
   * Returns the shared factory, creating the factory and dispatcher together if the attribute is
   * absent. Throws ServletException when creation fails.
   */
  static synchronized ManagerFactory getManagerFactory(ServletConfig config) throws ServletException {
    ManagerFactory retVal = null;
    ServletContext context = config.getServletContext();
    retVal = (ManagerFactory) context.getAttribute(SCA_MANAGER_FACTORY);
    if (retVal == null) {
      createManagerFactoryAndDispatcher(context);
      retVal = (ManagerFactory) context.getAttribute(SCA_MANAGER_FACTORY);
    }

    return retVal;
  }

  /**
   * Works the same way as getManagerFactory, but reads the dispatcher key. Whichever accessor runs
   * first creates both objects.
   */
  static synchronized IDispatcher getDispatcher(ServletConfig config) throws ServletException {
    IDispatcher retVal = null;
    ServletContext context = config.getServletContext();
    retVal = (IDispatcher) context.getAttribute(SCA_DISPATCHER);

    if (retVal == null) {
      createManagerFactoryAndDispatcher(context);
      retVal = (IDispatcher) context.getAttribute(SCA_DISPATCHER);
    }

    return retVal;
  }

  /**
   * Both attributes are set only after the factory and the dispatcher have been created, so a
   * failure stores neither.
   */
  private static synchronized void createManagerFactoryAndDispatcher(ServletContext context)
      throws ServletException {
    IDispatcher newDispatcher = null;
    ManagerFactory newManagerFactory = null;
    try {
      newManagerFactory = ManagerFactory.getManagerFactory();
      newDispatcher = newManagerFactory.createDispatcher();
    } catch (ManagerException e) {
      // If the factory was obtained but createDispatcher failed, the factory is closed so it is
      // not left open. A close failure is only logged, so the exception thrown is still the
      // original cause.
      if (newManagerFactory != null) {
        try {
          newManagerFactory.close();
        } catch (ManagerException me) {
          s_logger.errorMessage("Cannot close SOAP Manager");
          s_logger.errorException(me);
        }
      }
      throw newServletException("Cannot create SOAP Dispatcher", e);
    }
    context.setAttribute(SCA_MANAGER_FACTORY, newManagerFactory);
    context.setAttribute(SCA_DISPATCHER, newDispatcher);
  }

  /**
   * Logs the message and cause, then returns the exception rather than throwing it, so callers
   * write "throw newServletException(...)".
   */
  private static ServletException newServletException(String message, Throwable exception) {
    s_logger.errorMessage(message);
    s_logger.errorException(exception);
    return new ServletException(message, exception);
  }
}
