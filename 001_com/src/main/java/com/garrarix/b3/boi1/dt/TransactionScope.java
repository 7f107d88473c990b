package com.garrarix.b3.boi1.dt;

/**
 * The scope of the transaction in which a synchronization is done; {@link #doSwitch doSwitch} calls the
 * method of the given {@link Switch Switch} that is named after this scope.
 */
public enum TransactionScope {
   tsNone, tsGlobal, tsManager, tsBusinessObject;

   public interface Switch {
      void tsNone();
      void tsGlobal();
      void tsManager();
      void tsBusinessObject();
   }

   public void doSwitch(Switch p_switch) {
      switch(this) {
      case tsNone: p_switch.tsNone(); break;
      case tsGlobal: p_switch.tsGlobal(); break;
      case tsManager: p_switch.tsManager(); break;
      // default handles tsBusinessObject; a new constant would land here too unless it gets its
      // own case.
      default: p_switch.tsBusinessObject();
      }
   }
}
